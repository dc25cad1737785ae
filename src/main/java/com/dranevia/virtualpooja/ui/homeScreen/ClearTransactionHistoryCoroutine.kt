/*
 * Suspending wrapper that asks the fragment's pooja view model to remove stored transaction
 * history.
 */
package com.dranevia.virtualpooja.ui.homeScreen

class ClearTransactionHistoryCoroutine(
    private val fragment: PoojaFragment
) {
    suspend fun invoke() {
        fragment.poojaViewModel.removeTransactionHistory()
    }
}
