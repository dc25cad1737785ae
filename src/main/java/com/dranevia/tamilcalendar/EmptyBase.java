/*
 * Declares an abstract class with no fields, constructors or methods of its own.
 */
package com.dranevia.tamilcalendar;

public abstract class EmptyBase {
}
