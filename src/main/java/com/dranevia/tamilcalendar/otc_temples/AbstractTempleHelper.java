/*
 * Declares an empty abstract class; it defines no fields, methods or behaviour.
 */
package com.dranevia.tamilcalendar.otc_temples;

abstract public class AbstractTempleHelper {
}
