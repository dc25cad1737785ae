/*
 * Lists UNKNOWN first, then seven quality constants, which a private EnumEntries list keeps in
 * order.
 */
package player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Quality {
    UNKNOWN,
    SMALL,
    MEDIUM,
    LARGE,
    HD720,
    HD1080,
    HIGH_RES,
    DEFAULT;

    private static final EnumEntries<Quality> entries = EnumEntriesKt.enumEntries(values());
}
