/*
 * Hosts the virtual pooja screens in one fragment container and implements CoinStoreListener so
 * that fragments can ask it to open the god listing, pooja items, songs, coin store, settings,
 * payment, coin history or phone login. On a fresh start or a new intent it reads an optional JSON
 * extra and either shows a new PoojaFragment or updates the one already on top. Each fragment
 * screen is added over the previous one with its own back-stack entry. The back callback pops
 * entries until one is left, then asks the PoojaFragment for an exit confirmation. Coin counts
 * refresh after a successful payment, the profile is fetched while navigating, and a coin-update
 * worker is queued on destroy.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import listeners.CoinStoreListener

import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.LoginGate
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryActivity
import com.dranevia.virtualpooja.ui.coinStore.CoinStoreFragment
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPayment
import com.dranevia.virtualpooja.ui.godListing.GodListFragment
import com.dranevia.virtualpooja.ui.poojaItems.PoojaItemListFragment
import com.dranevia.virtualpooja.ui.poojaSongs.PoojaSongsFragment
import com.dranevia.virtualpooja.ui.settings.SettingsActivity
import com.dranevia.virtualpooja.utils.UpdateCoinWorker

import dagger.hilt.android.AndroidEntryPoint

import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class VirtualPoojaActivity : Hilt_VirtualPoojaActivity(), CoinStoreListener {

    /**
     * Assigned in onCreate and read by callProfileApi, so no listener method may run before
     * onCreate.
     */
    private lateinit var sharedPrefHelper: SharedPrefHelper
    /**
     * Activity-scoped through viewModels(), so the same instance survives configuration changes
     * and serves the payment callback, profile fetches and coin refreshes.
     */
    private val poojaRoomViewModel: PoojaRoomViewModel by viewModels()
    /**
     * Nullable and created in onCreate, which is why every use goes through a safe call.
     */
    private var analyticsApp: AnalyticsTracker? = null

    /**
     * Registered when the field is initialised, because the Activity Result API requires
     * registration before the activity is started. Only RESULT_OK refreshes the coin count; a
     * cancelled or failed payment leaves it unchanged.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            poojaRoomViewModel.refreshCoinCount()
        }
    }

    companion object {
        const val TAG = "VirtualPoojaActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtual_pooja)

        sharedPrefHelper = SharedPrefHelper(this@VirtualPoojaActivity)
        analyticsApp = AnalyticsTracker(this@VirtualPoojaActivity)

        // After a recreation the fragment manager restores its fragments and back stack itself, so
        // handling the intent again would add a second PoojaFragment.
        if (savedInstanceState == null) {
            processIntent(intent)
        }

        // The callback is enabled and never disabled, so back never falls through to the default
        // finish; leaving the activity depends on the dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Example: a PoojaFragment entry with a GodListing entry above it gives 2, so one
                // pop. With only the first entry the count is 1, so the dialog is shown. If no
                // PoojaFragment is tagged, back does nothing.
                val backStackCount = supportFragmentManager.backStackEntryCount
                if (backStackCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    //handle dialog
                    val fragment = supportFragmentManager.findFragmentByTag("PoojaFragment")
                    if (fragment is PoojaFragment) {
                        fragment.showExitConfirmationDialog()

                    }
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent)
        processIntent(intent)
    }

    /**
     * A null intent does nothing. A missing or empty extra, malformed JSON, or a missing or
     * non-numeric key all fall back to avatar 0 with an empty title and message.
     */
    fun processIntent(intent: Intent?) {
        intent?.let {
            val godData = it.getStringExtra("god_data") ?: ""
            if (godData.isNotEmpty()) {
                try {
                    val dataJsonObject = JSONObject(godData)
                    val avatarId = dataJsonObject.getInt("avatarId")
                    val dialogTitle = dataJsonObject.getString("dialogTitle")
                    val dialogMsg = dataJsonObject.getString("dialogMsg")
                    navigateToPoojaFragment(avatarId, dialogTitle, dialogMsg)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    navigateToPoojaFragment(0, "", "")
                }
            } else {
                navigateToPoojaFragment(0, "", "")
            }
        }
    }

    /**
     * Skipped when the preference flag says the profile was already requested or when the device
     * is offline; otherwise the view model fetches it.
     */
    private fun callProfileApi() {
        if (!sharedPrefHelper.profileApiCalled && NetworkUtils.isOnline(this@VirtualPoojaActivity)) {
            poojaRoomViewModel.fetchUserProfile(this@VirtualPoojaActivity)
        }
    }

    /**
     * Runs on every destroy, including configuration changes, and queues the worker only if the
     * device is online at that moment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (NetworkUtils.isOnline(this)) {
            val otpWorkRequest = OneTimeWorkRequest.Builder(UpdateCoinWorker::class.java).build()
            WorkManager.getInstance(this).enqueue(otpWorkRequest)
        }
    }

    /**
     * Handles request 999, which phoneLogin starts. The profile is fetched only when the result is
     * OK and the stored phone-verified flag is also true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val phoneVerified = preferences.getBoolean("is_otc_phone_no_verified", false)
        if (requestCode == 999 && resultCode == RESULT_OK && phoneVerified) {
            poojaRoomViewModel.fetchUserProfile(this@VirtualPoojaActivity)
        }
    }

    private fun navigateToPoojaFragment(avatarId: Int, dialogTitle: String, dialogMsg: String) {
        // Avoids starting fragment transactions on an activity that is already finishing.
        if (isFinishing) return

        try {
            val existing = supportFragmentManager.findFragmentById(R.id.fragment_container_view)

            // findFragmentById returns the fragment most recently added to the container. If that
            // is the tagged PoojaFragment, its data is updated in place, with no new transaction
            // or back-stack entry.
            if (existing is PoojaFragment && existing.tag == "PoojaFragment") {
                existing.updateData(avatarId, dialogTitle, dialogMsg)
                return
            }
            val fragment = PoojaFragment().apply {
                arguments = Bundle().apply {
                    putInt("avatar_id", avatarId)
                    putString("title", dialogTitle)
                    putString("msg", dialogMsg)
                }
            }
            // Remove an old PoojaFragment if it exists
            val oldPooja = supportFragmentManager.findFragmentByTag("PoojaFragment")

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                // The removal runs before the add in the same back-stacked transaction, so two
                // fragments never share the tag and popping this entry restores the old one.
                oldPooja?.let { remove(it) }
                add(R.id.fragment_container_view, fragment, "PoojaFragment")

                // This is evaluated before the commit, so it reflects the state before this add.
                // Either branch adds an entry, so the first PoojaFragment counts as 1 in the back
                // logic.
                if (supportFragmentManager.fragments.isEmpty()) {
                    addToBackStack(null)
                } else {
                    addToBackStack("PoojaFragment")
                }
            }.commit()

        } catch (e: Exception) {
            // Failures such as commit after state is saved are printed and swallowed, leaving the
            // current screen as it was.
            e.printStackTrace()
        }
    }

    override fun avatarListingScreen() {
        if (isFinishing) return
        try {
            // Logged on every request, even if the transaction later fails.
            analyticsApp?.logScreenView("VirtualPooja", "VP_GOD_LISTING_SCREEN", "GodListFragment")

            val tag = "GodListing"

            // commitNow removes any earlier instance synchronously, outside the back stack, so the
            // tag lookup below finds only the new fragment.
            supportFragmentManager.findFragmentByTag(tag)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                // Add to the stack so User can go back once
                add(R.id.fragment_container_view, GodListFragment(), tag)
                if (supportFragmentManager.fragments.isEmpty()) {
                    addToBackStack(null)
                } else {
                    addToBackStack(tag)
                }
            }.commit()

            // Runs after commit() is scheduled, so the profile request does not wait for the
            // fragment to appear.
            callProfileApi()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same remove-then-add pattern as avatarListingScreen, under the PoojaItemList
     * tag.
     */
    override fun poojaItemsScreen() {
        if (isFinishing) return
        try {
            analyticsApp?.logScreenView("VirtualPooja", "VP_POOJA_ITEM_LISTING_SCREEN", "PoojaItemListFragment")
            val itemListTag = "PoojaItemList"
            supportFragmentManager.findFragmentByTag(itemListTag)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                add(
                    R.id.fragment_container_view,
                    PoojaItemListFragment(),
                    itemListTag
                )
                if (supportFragmentManager.fragments.isEmpty()) {
                    addToBackStack(null)
                } else {
                    addToBackStack(itemListTag)
                }
            }.commit()

            callProfileApi()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same remove-then-add pattern, under the PoojaSongListingScreen tag.
     */
    override fun poojaSongsScreen() {
        if (isFinishing) return
        try {
            analyticsApp?.logScreenView("VirtualPooja", "VP_SONGS_SCREEN", "PoojaSongsFragment")
            val itemListingTag = "PoojaSongListingScreen"
            supportFragmentManager.findFragmentByTag(itemListingTag)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                add(
                    R.id.fragment_container_view,
                    PoojaSongsFragment(),
                    itemListingTag
                )
                if (supportFragmentManager.fragments.isEmpty()) {
                    addToBackStack(null)
                } else {
                    addToBackStack(itemListingTag)
                }
            }.commit()

            callProfileApi()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a separate activity, so this container's back stack is not changed.
     */
    override fun settingsScreen() {
        if (isFinishing) return
        try {
            startActivity(
                Intent(
                    this,
                    SettingsActivity::class.java
                )
            )
            callProfileApi()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same remove-then-add pattern but with an activity-open style transition, and it
     * logs no screen view.
     */
    override fun coinStoreScreen() {
        if (isFinishing) return
        try {
            val coinStoreTag = "coinStoreScreen"
            supportFragmentManager.findFragmentByTag(coinStoreTag)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_MATCH_ACTIVITY_OPEN)
                // Add to the stack so User can go back once
                add(
                    R.id.fragment_container_view,
                    CoinStoreFragment(),
                    coinStoreTag
                )
                if (supportFragmentManager.fragments.isEmpty()) {
                    addToBackStack(null)
                } else {
                    addToBackStack(coinStoreTag)
                }
            }.commit()

            callProfileApi()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Connectivity is checked before isFinishing, so an offline user always sees the toast. Plan
     * id and coin count go as extras, and the result returns through paymentLauncher.
     */
    override fun paymentScreen(planId: Int, coinCount: Int) {
        if(NetworkUtils.isOnline(this)) {
            if (isFinishing) return
            try {
                val paymentIn = Intent(this, VirtualPoojaPayment::class.java)
                paymentIn.putExtra("planId", planId)
                paymentIn.putExtra("coinCount", coinCount)
                paymentLauncher.launch(paymentIn)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(this,"Check Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    override fun phoneLogin(){
        if (isFinishing) return
        try {
            // The request code 999 must match the check in onActivityResult for the profile
            // refresh to happen after verification.
            LoginGate.requirePhoneVerified(this, 999)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks connectivity first, like paymentScreen, and fetches the profile only after the
     * history activity has been started.
     */
    override fun transactionHistoryScreen() {
        if(NetworkUtils.isOnline(this)) {
            if (isFinishing) return
            try {
                val paymentIn = Intent(this, CoinHistoryActivity::class.java)
                startActivity(paymentIn)
                callProfileApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(this,"Check Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }
}
