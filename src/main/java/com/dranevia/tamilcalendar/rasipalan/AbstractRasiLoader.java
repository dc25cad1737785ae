/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.dranevia.tamilcalendar.rasipalan;

public abstract class AbstractRasiLoader {
}
