/*
 * Declares an abstract class with no members, so subclasses inherit nothing.
 */
package com.dranevia.tamilcalendar;

public abstract class MessageBase {
}
