/*
 * Declares a package-private interface with no methods, so implementing it requires nothing.
 */
package com.dranevia.tamilcalendar;

interface Callback {
}
