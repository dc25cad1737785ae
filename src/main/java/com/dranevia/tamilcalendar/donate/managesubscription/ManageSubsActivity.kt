/*
 * Hosts the subscription-management screen: it puts a menu fragment into R.id.fl_root and carries
 * out the SubscriptionActions the fragments call. The actions either open another fragment or
 * activity, or start a purchase restore. A restore needs two flags from two preference stores. It
 * is signed in, read from the named "prefs" file, and the OTC phone is verified, read from the
 * default store. When a flag is missing, the user goes through login or phone verification first,
 * and those results re-enter callRestore. A single loadingDialog field tracks the spinner, and
 * clearProgressDialog dismisses it on messages, on network errors and in onDestroy.
 */
package com.dranevia.tamilcalendar.donate.managesubscription

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.dranevia.tamilcalendar.BaseActivity
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.donate.DonateActivity
import com.dranevia.tamilcalendar.donate.OtcSubscription
import com.dranevia.tamilcalendar.donate.PurchaseRestoreManager
import com.dranevia.tamilcalendar.donate.RestoreCallback
import com.dranevia.tamilcalendar.donate.SubsActivity
import com.dranevia.utils.FragWrapperActivity
import com.dranevia.utils.LoginActivity
import com.dranevia.utils.LoginGate
import com.dranevia.utils.NetworkUtils

class ManageSubsActivity : BaseActivity(), SubscriptionActions {

    /**
     * Default preference store, read only for the "is_otc_phone_no_verified" flag; assigned in
     * onCreate, so it must not be touched before then.
     */
    private lateinit var sharedPref: SharedPreferences

    /**
     * Spinner currently shown by showProgressDialog, or null once clearProgressDialog has
     * dismissed it.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * App-named private store that holds "IS_SIGNED_IN" and the restore-at-launch flag.
     */
    private lateinit var pref: SharedPreferences
     /**
      * Passed to LoginActivity as the "CAN_SHOW_PREMIUM_DIALOG" extra.
      */
     private var PREMIUM_DIALOG = "Y"

    /**
     * The paywall result is ignored, and openPaywall finishes this activity right after launching.
     */
    private val requestPaywallResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> }

    /**
     * A successful login re-checks the sign-in flag before retrying the restore, so a cancelled or
     * failed login does nothing.
     */
    private val requestLoginResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            if (pref.getBoolean("IS_SIGNED_IN", false)) {
                callRestore()
            }
        }
    }

    /**
     * Request code 333 matches the one given to LoginGate.requirePhoneVerified, so a completed
     * phone verification resumes the restore.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 333 && resultCode == RESULT_OK) {
            callRestore()
        }
    }

    /**
     * Gatekeeper for restore. Signed in and verified runs the restore; signed in but unverified
     * goes to phone verification; not signed in goes to login. Each path loops back here on
     * success.
     */
    private fun callRestore() {
        val isOtcVerified = sharedPref.getBoolean("is_otc_phone_no_verified", false)

        if (pref.getBoolean("IS_SIGNED_IN", false) && isOtcVerified) {
            loadingDialog = showProgressDialog(this)

            val restoreManager = PurchaseRestoreManager(this)
            restoreManager.setCallback(object : RestoreCallback {
                override fun onSuccess() {
                    clearProgressDialog()
                    showMessage("Restored Successfully")
                }

                override fun onFailure() {
                    clearProgressDialog()
                    showMessage("Restore Failed")
                }

                override fun onError() {
                    clearProgressDialog()
                    showMessage(resources.getString(R.string.could_no_restore_subs))
                }
            })
            // Clears "is_subs_restore_called_at_launch" before the restore starts, marking that
            // this restore came from this screen.
            val editor = pref.edit()
            editor.putBoolean("is_subs_restore_called_at_launch", false)
            editor.apply()
            OtcSubscription.subscriptionRestore(this)
        } else {

            if (pref.getBoolean("IS_SIGNED_IN", false)) {
                LoginGate.requirePhoneVerified(this, 333)
            } else {
                initLoginProgress()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manage_subs_activity)

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        pref = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
        // Handle device back button using OnBackPressedDispatcher
        onBackPressedDispatcher.addCallback(this) {
            // With one fragment or fewer, the only one left is the menu, so back closes the
            // activity instead of popping to an empty container.
            if (supportFragmentManager.getFragments().size <= 1) {
                 finish()
            } else {
                supportFragmentManager.popBackStack()
            }
        }

        // The menu is always added on create, including after recreation; manageSubscription
        // removes any old copy with that tag first.
        manageSubscription()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearProgressDialog()
    }

    /**
     * The field is nulled only when the dialog was showing; a dialog that is already hidden keeps
     * its reference.
     */
    private fun clearProgressDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
                loadingDialog = null
            }
        }
    }

    private fun initLoginProgress() {

        // Login is skipped offline because LoginActivity is only opened with a network connection;
        // a toast appears instead.
        if (NetworkUtils.getNetworkStatus(this)
                .equals("ONLINE", ignoreCase = true)
        ) {
            if (!pref.getBoolean("IS_SIGNED_IN", false)) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("CAN_CALL_SIGNOUT", "Y")
                intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", PREMIUM_DIALOG)
                requestLoginResultLauncher.launch(intent)
            }

        } else {
            Toast.makeText(this, resources.getString(R.string.no_network_alert), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the menu fragment. Skipped if the activity is finishing; any transaction exception is
     * caught and logged.
     */
    private fun manageSubscription() {
        if (!isFinishing) {
            try {
                val fm: FragmentManager = getSupportFragmentManager()
                val frag: Fragment? = fm.findFragmentByTag("ManageSubscriptionFrag")
                if (frag != null) {
                    // commitNow removes an existing tagged instance at once, so the add below
                    // never leaves two menus in the container.
                    fm.beginTransaction().remove(frag).commitNow()
                }
                val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                transaction.add(R.id.fl_root, ManageSubsMenuFragment(), "ManageSubscriptionFrag")
                // The very first fragment gets a null back-stack name, and later ones are named by
                // their tag; either way one pop removes it.
                if (getSupportFragmentManager().getFragments().isEmpty()) transaction.addToBackStack(
                    null
                ) else transaction.addToBackStack("ManageSubscriptionFrag")
                transaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stacks the ads-free management fragment over the menu when online, replacing any earlier
     * instance with the same tag; offline it clears the spinner and shows a toast.
     */
    override fun openAdsFreeManageSubs() {
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {
            if (!isFinishing) {
                try {
                    val fm: FragmentManager = getSupportFragmentManager()
                    val frag: Fragment? = fm.findFragmentByTag("ManageAdsFreeSubsFrag")
                    if (frag != null) {
                        fm.beginTransaction().remove(frag).commitNow()
                    }
                    val transaction: FragmentTransaction =
                        getSupportFragmentManager().beginTransaction()
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction.add(
                        R.id.fl_root,
                        ManageAdsFreeSubsFrag(),
                        "ManageAdsFreeSubsFrag"
                    )
                    if (getSupportFragmentManager().getFragments().isEmpty()) {
                        transaction.addToBackStack(null)
                    } else {
                        transaction.addToBackStack("ManageAdsFreeSubsFrag")
                    }
                    transaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            clearProgressDialog()
            Toast.makeText(
                this,
                this.getString(R.string.network_alert),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Prime management opens FragWrapperActivity with screen "SUBSINFO" instead of a fragment in
     * this activity.
     */
    override fun openPrimeManageSubs() {

        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {

            val intent = Intent(this, FragWrapperActivity::class.java)
            val appPlayProvider = Bundle()
            appPlayProvider.putString("url", "")
            appPlayProvider.putString("screen", "SUBSINFO")
            intent.putExtras(appPlayProvider)
            startActivity(intent)
        } else {
            clearProgressDialog()
            Toast.makeText(
                this, this.getString(R.string.network_alert),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun openAdsFreeSubs() {
        openPaywall()
    }

    private fun openPaywall() {
        // The spinner is shown before the network check; the offline branch dismisses it, and the
        // online branch relies on finish() reaching onDestroy.
        loadingDialog = showProgressDialog(this)
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {

            val preference = PreferenceManager.getDefaultSharedPreferences(this)
            val paymentTypes = preference.getString("PAYMENT_TYPE", "") ?: ""
            // A "DONATE" payment type, in any case, opens DonateActivity. Any other value,
            // including a missing one, opens SubsActivity.
            if (paymentTypes.equals("DONATE", ignoreCase = true)) {
                startActivity(Intent(this, DonateActivity::class.java))
            } else {
                val frag = Intent(this, SubsActivity::class.java)
                requestPaywallResultLauncher.launch(frag)
            }

            // Closes this screen once the paywall has been launched, so back from the paywall does
            // not come here.
            finish()
        } else {
            clearProgressDialog()
            Toast.makeText(this, this.getString(R.string.network_alert), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun restorePurchase() {
        callRestore()
    }

    private fun showMessage(messageText: String) {
        if (!isFinishing) {
            Toast.makeText(this, messageText, Toast.LENGTH_SHORT).show()
            // Also hides the layout's own progress_bar view, separate from the dialog spinner.
            this.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }
    }
    /**
     * Builds an indeterminate spinner tinted with theme_color inside a non-cancelable dialog with
     * a transparent window. It is shown before it is returned, so callers only store the
     * reference.
     */
    private fun showProgressDialog(context: Context): AlertDialog {
        val progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            indeterminateDrawable.setTint(ContextCompat.getColor(context, R.color.theme_color))
        }

        val dialog = AlertDialog.Builder(context, R.style.TransparentDialog)
            .setView(progressBar)
            .setCancelable(false)
            .create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialog.show()
        return dialog
    }
}
