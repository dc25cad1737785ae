/*
 * Empty abstract base class with no members and no behaviour.
 */
package com.dranevia.tamilcalendar;

public abstract class AbstractEventBase {}
