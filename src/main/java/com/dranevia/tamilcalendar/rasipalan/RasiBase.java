/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.dranevia.tamilcalendar.rasipalan;

public abstract class RasiBase {}
