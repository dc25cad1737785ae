/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.dranevia.tamilcalendar.specialnotification;

public abstract class SpecialItemBase {
}
