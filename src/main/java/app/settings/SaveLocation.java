/*
 * Two save-location choices, with an entries list built through Kotlin's enumEntries.
 */
package app.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SaveLocation {
    DOWNLOADS,
    ASK_EVERYTIME;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
