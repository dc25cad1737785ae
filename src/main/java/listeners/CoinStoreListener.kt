package listeners

/**
 * Screen routes of the Virtual Pooja host activity, called by its fragments.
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
