package listeners

/**
 * Navigation callbacks of the virtual pooja host (VirtualPoojaActivity): each opens one screen.
 */
interface CoinStoreListener {
    fun avatarListingScreen()
    fun poojaItemsScreen()
    fun poojaSongsScreen()
    fun settingsScreen()
    fun coinStoreScreen()
    fun paymentScreen(planId: Int, coinCount: Int)
    fun phoneLogin()
    fun transactionHistoryScreen()
}
