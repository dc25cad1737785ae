/*
 * Declares an empty abstract class with no members, state or behaviour.
 */
package com.dranevia.tamilcalendar;

@SuppressWarnings("unused")
public abstract class AbstractPlaceholder
{
}
