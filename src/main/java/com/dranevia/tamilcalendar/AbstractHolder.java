/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.dranevia.tamilcalendar;

public abstract class AbstractHolder {
}
