/*
 * Lists UNKNOWN plus five error constants, which a private Kotlin EnumEntries list keeps in
 * declaration order.
 */
package player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlayerError {
    UNKNOWN,
    INVALID_PARAMETER_IN_REQUEST,
    HTML_5_PLAYER,
    VIDEO_NOT_FOUND,
    VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,
    REQUEST_MISSING_HTTP_REFERER;

    private static final EnumEntries<PlayerError> entries = EnumEntriesKt.enumEntries(values());
}
