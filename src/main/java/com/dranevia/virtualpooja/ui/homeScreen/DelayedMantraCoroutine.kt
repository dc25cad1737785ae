/*
 * Plays a pooja song's mantra after a one-second pause unless one is already playing.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import com.dranevia.virtualpooja.data.model.PoojaSongs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedMantraCoroutine(
    private val fragment: PoojaFragment,
    private val songs: PoojaSongs
) {
    suspend fun invoke() {
        delay(1000)
        // The check and toggle run on the main dispatcher, so togglePlayPause is never called
        // while a mantra, perhaps started during the delay, is playing.
        withContext(Dispatchers.Main) {
            if (!fragment.poojaViewModel.mantraPlaying()) {
                fragment.poojaViewModel.togglePlayPause(songs.rawSongResId)
            }
        }
    }
}
