/*
 * Runs a coin shower: ten coin animations on the dialog, each handed a callback that credits coins
 * through the room view model.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.widget.TextView
import kotlinx.coroutines.delay

class CoinShowerCoroutine(
    private val dialog: ConfirmDialogFragment,
    private val textView: TextView,
    private val fragment: PoojaFragment,
    private val coins: Int
) {
    suspend fun invoke() {
        repeat(10) {
            dialog.addCoinWithAnimation(textView) { updateCoin(fragment, coins) }
            // With 60 ms between starts, the ten coins begin over about 540 ms.
            delay(60)
        }
    }

    private fun updateCoin(fragment: PoojaFragment, coins: Int) {
        fragment.poojaRoomViewModel.updateCoin(coins)
    }
}
