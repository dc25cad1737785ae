/*
 * Declares an empty package-private interface with no members.
 */
package com.dranevia.tamilcalendar;

interface MarkerInterfaceM {
}
