/*
 * Lists UNKNOWN plus six state constants, which a private EnumEntries list keeps in declaration
 * order.
 */
package player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlayerState {
    UNKNOWN,
    UNSTARTED,
    ENDED,
    PLAYING,
    PAUSED,
    BUFFERING,
    VIDEO_CUED;

    private static final EnumEntries<PlayerState> entries = EnumEntriesKt.enumEntries(values());
}
