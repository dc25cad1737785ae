/*
 * Declares an empty abstract base type with no members.
 */
package com.dranevia.tamilcalendar;

public abstract class JsBridgeBase {
}
