/*
 * Empty abstract class with no fields or methods; it declares only a type.
 */
package com.dranevia.tamilcalendar;

public abstract class CalendarBase {
}
