/*
 * Lists UNKNOWN plus eight rate constants, which a private Kotlin EnumEntries list keeps in
 * declaration order.
 */
package player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackRate {
    UNKNOWN,
    RATE_0_25,
    RATE_0_5,
    RATE_0_75,
    RATE_1,
    RATE_1_25,
    RATE_1_5,
    RATE_1_75,
    RATE_2;

    private static final EnumEntries<PlaybackRate> entries = EnumEntriesKt.enumEntries(values());
}
