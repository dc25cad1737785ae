/*
 * Declares an abstract class with no members, so it adds no state or behavior.
 */
package com.dranevia.tamilcalendar;

public abstract class EmptyAbstractBase {
}
