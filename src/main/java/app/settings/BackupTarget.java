/*
 * Two backup targets, each carrying a fixed integer code (100 or 200) that is read through
 * getValue.
 */
package app.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BackupTarget {
    INTERNAL(100),
    GOOGLE(200);

    private final int value;

    BackupTarget(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
