/*
 * Starts the hand bell animation unless the fragment reports the hand bell is already playing.
 */
package com.dranevia.virtualpooja.ui.homeScreen

class StartHandBellCoroutine(
    private val fragment: PoojaFragment
) {
    fun invoke() {
        if (!fragment.isHandBellPlaying) {
            fragment.startHandBellAnimation(fragment.handBell)
        }
    }
}
