/*
 * Process-wide mutable counters and default volume, shared as static-like fields.
 */
package com.dranevia.mala

abstract class MalaCounters {
    companion object {
        var TOTAL_MALA_COUNT = 0
        var TOTAL_SWIPE_UP_COUNT = 0
        var DEFAULT_AUDIO_VOLUME = 5
    }
}
