/*
 * Declares an empty abstract base type that adds no fields or methods.
 */
package com.dranevia.tamilcalendar;

public abstract class BaseHelper {
}
