/*
 * Shows the user's ads-free subscription status from RevenueCat and lets them buy, manage or
 * restore it. onViewCreated binds the views, wires the click handlers and then calls
 * loadSubscriptionStatus, so every view must be bound before the fetch starts. A successful fetch
 * stores the management URL in playStore and passes the CustomerInfo to handleSubscriptionStatus,
 * which picks one of the active, expired or no-subscription setups. A failed fetch shows an error
 * state, and being offline shows a retry panel. The subscribe button reads playStore: with a URL
 * it shows the cancel-note dialog, and without one it asks the host activity to start a purchase.
 */
package com.dranevia.tamilcalendar.donate.managesubscription

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.NetworkUtils
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("SpellCheckingInspection", "NAME_SHADOWING")
class ManageAdsFreeSubsFrag : Fragment() {
    private var subscribeBtn: TextView? = null
    /**
     * Set from the host activity in onAttach. It stays null if the host does not implement
     * SubscriptionActions, and every call through it uses ?., so those actions then do nothing.
     */
    private var listener: SubscriptionActions? = null
    /**
     * Management URL from the last successful fetch. It is null before any fetch completes and
     * whenever RevenueCat returns no URL, and that null is what sends the button to the purchase
     * flow.
     */
    private var playStore: Uri? = null
    private var planDesc: TextView? = null
    private var planTitle: TextView? = null
    private var expiryTitle: TextView? = null
    private var expiryDate: TextView? = null
    private var planDetailsContainer: RelativeLayout? = null
    private var progressbar: ProgressBar? = null
    private var onLoadErrorView: LinearLayout? = null
    private var sharedPref: SharedPreferences? = null
    private var analyticsApp: AnalyticsTracker? = null
    /**
     * Product identifiers counted as ads-free plans. getActiveSubscription and
     * getLatestExpiredSubscription match these against productIdentifier, while
     * hasSubscriptionEntitlements uses the same strings as entitlement keys.
     */
    private val subList = listOf("weekly", "monthly", "yearly")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.manage_subscription_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the cast fails, the exception is only printed and listener stays null.
            listener = context as SubscriptionActions
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // showProgressbar uses ?., so calls after this line leave the UI unchanged.
        progressbar = null
    }

    override fun onDetach() {
        super.onDetach()
        try {
            listener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        planDesc = view.findViewById(R.id.plan_desc)
        subscribeBtn = view.findViewById(R.id.btn_subscribe_now)
        planTitle = view.findViewById(R.id.plan_title)
        expiryTitle = view.findViewById(R.id.expiry_title)
        expiryDate = view.findViewById(R.id.expiry_date)
        planDetailsContainer = view.findViewById(R.id.plan_info_container)
        progressbar = view.findViewById(R.id.progressbar)
        onLoadErrorView = view.findViewById(R.id.data_load_error)

        // The spinner stays up until a fetch callback or showNoInternetError hides it.
        showProgressbar(true)
        analyticsApp = AnalyticsTracker(requireActivity())

        val restore = view.findViewById<TextView>(R.id.restore_purchase)
        restore.paintFlags = restore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        val backBtn = view.findViewById<ImageView>(R.id.back_btn)
        sharedPref = requireContext().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)

        val titleText = view.findViewById<TextView>(R.id.title_text)
        titleText.text = resources.getString(R.string.ads_free_subs)

        backBtn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // The click action depends only on whether playStore is set, not on the label the setup
        // methods gave the button.
        subscribeBtn!!.setOnClickListener {
            if (isOnline()) {
                handleSubscriptionButtonClick()
            } else {
                showErrorMsg(R.string.internet_error)
            }
        }

        restore.setOnClickListener {
            if (isOnline()) {
                listener?.restorePurchase()
            } else {
                showErrorMsg(R.string.internet_error)
            }
        }


        // Load subscription status immediately
        loadSubscriptionStatus()
    }


    // Helper functions
    private fun formatProductName(productIdentifier: String): String {
        // Unknown identifiers are shown as the raw identifier string.
        return when (productIdentifier) {
            "weekly" -> getString(R.string.weekly_ads_free)
            "monthly" -> getString(R.string.monthly_ads_free)
            "yearly" -> getString(R.string.yearly_ads_free)
            else -> productIdentifier
        }
    }

    private fun getActiveSubscription(customerInfo: CustomerInfo): EntitlementInfo? {
        // Returns the first match in the active map's iteration order, so if two listed plans were
        // active at once, only one of them would be shown.
        return customerInfo.entitlements.active.values.find {
            subList.contains(it.productIdentifier) && it.isActive
        }
    }

    private fun getLatestExpiredSubscription(customerInfo: CustomerInfo): EntitlementInfo? {
        // Picks the inactive listed plan that was bought most recently. For example, if an older
        // monthly and a newer yearly have both lapsed, yearly is returned. An empty filter result
        // gives null.
        return customerInfo.entitlements.all.values
            .filter { subList.contains(it.productIdentifier) && !it.isActive }
            .maxByOrNull { it.latestPurchaseDate }
    }

    private fun hasSubscriptionEntitlements(customerInfo: CustomerInfo): Boolean {
        // True when any listed name exists as an entitlement key, whether that entitlement is
        // active or not.
        return subList.any { customerInfo.entitlements[it] != null }
    }

    private fun handleSubscriptionButtonClick() {
        // The property is copied to a local val so the null check smart-casts it for the call
        // below.
        val playStore = playStore
        if (playStore != null) {
            // Has management URL - subscription exists
            try {
                // Any exception from building or showing the dialog is printed and the click is
                // dropped.
                showSubscriptionNoteDialog(playStore)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // No management URL - new subscription
            listener?.openAdsFreeSubs()
        }
    }

    /**
     * Active entitlements are checked first. If only unlisted entitlements are active, the code
     * falls back to the latest lapsed listed plan, and then to the no-subscription view. If
     * nothing is active but a listed key exists, the same fallback runs. Otherwise the
     * no-subscription view is shown.
     */
    private fun handleSubscriptionStatus(customerInfo: CustomerInfo) {
        when {
            customerInfo.entitlements.active.isNotEmpty() -> {
                getActiveSubscription(customerInfo)?.let { activeEntitlement ->
                    setupActiveSubscription(activeEntitlement)
                } ?: run {
                    getLatestExpiredSubscription(customerInfo)?.let { expiredEntitlement ->
                        setupExpiredSubscription(expiredEntitlement)
                    } ?: setupNoSubscription()
                }
            }

            hasSubscriptionEntitlements(customerInfo) -> {
                getLatestExpiredSubscription(customerInfo)?.let { expiredEntitlement ->
                    setupExpiredSubscription(expiredEntitlement)
                } ?: setupNoSubscription()
            }

            else -> setupNoSubscription()
        }
    }


    private fun isOnline(): Boolean {
        // Online only when NetworkUtils reports the text ONLINE, in any letter case.
        return NetworkUtils.getNetworkStatus(requireActivity()).equals("ONLINE", ignoreCase = true)
    }

    private fun loadSubscriptionStatus() {
        if (isOnline()) {
            // The result arrives in a callback, and both branches hide the spinner and show the
            // plan container before writing any text.
            Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
                override fun onError(error: PurchasesError) {
                    showProgressbar(false)
                    planDetailsContainer?.visibility = View.VISIBLE
                    showErrorState()
                }

                override fun onReceived(customerInfo: CustomerInfo) {
                    showProgressbar(false)
                    planDetailsContainer?.visibility = View.VISIBLE
                    // The URL is stored before the state is applied, so button clicks after this
                    // point use it.
                    playStore = customerInfo.managementURL
                    handleSubscriptionStatus(customerInfo)
                }
            })
        } else {
            showNoInternetError()
        }
    }

    private fun makeDateFormat(inputDateString: String): String {
        // The pattern matches the text that java.util.Date.toString produces: weekday, month, day,
        // time, zone and year. The output keeps only the month abbreviation, the two-digit day and
        // the year, and Locale.ENGLISH keeps the month names the same on every device.
        val inputFormat =
            SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
        // A null parse result falls back to the current time.
        val date = inputFormat.parse(inputDateString) ?: Date()

        val desiredFormat = SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH)
        return desiredFormat.format(date)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun setupActiveSubscription(entitlement: EntitlementInfo) {
        val formattedPlanName = formatProductName(entitlement.productIdentifier)
        planDesc?.text = formattedPlanName
        planTitle?.text = getString(R.string.active_sub)
        subscribeBtn?.visibility = View.VISIBLE

        // Both branches set the same button text, so renewal only changes the expiry heading.
        if (entitlement.willRenew) {
            expiryTitle?.text = getString(R.string.expiring_on)
            subscribeBtn?.text = getString(R.string.cancel_btn)
        } else {
            expiryTitle?.text = getString(R.string.restart_sub)
            subscribeBtn?.text = getString(R.string.cancel_btn)
        }

        // Without an expiration date, the expiry field keeps whatever text it already had.
        entitlement.expirationDate?.let { expirationDate ->
            expiryDate?.text = makeDateFormat(expirationDate.toString())
        }
    }

    private fun setupExpiredSubscription(entitlement: EntitlementInfo) {
        val formattedPlanName = formatProductName(entitlement.productIdentifier)
        // Clears the RC_SUBSCRIPTION flag in the shared prefs file, and apply() writes it in the
        // background. None of the setup paths sets this flag back to true.
        sharedPref?.edit()?.putBoolean("RC_SUBSCRIPTION", false)?.apply()
        planTitle?.text = getString(R.string.expired_title)
        planDesc?.text = formattedPlanName
        expiryTitle?.text = getString(R.string.expired_text)
        subscribeBtn?.visibility = View.VISIBLE
        subscribeBtn?.text = getString(R.string.renew_btn)

        entitlement.expirationDate?.let { expirationDate ->
            expiryDate?.text = makeDateFormat(expirationDate.toString())
        }
    }

    /**
     * planTitle is not set here, so it keeps its layout text or the text from an earlier state.
     */
    private fun setupNoSubscription() {
        planDesc?.text = getString(R.string.no_active_sub)
        expiryTitle?.text = getString(R.string.expired_text)
        expiryDate?.text = "-"
        subscribeBtn?.visibility = View.VISIBLE
        subscribeBtn?.text = getString(R.string.get_sub)
    }

    private fun showErrorMsg(msgId: Int) {
        val msg = getString(msgId)
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    private fun showErrorState() {
        planDesc?.text = getString(R.string.api_error)
        planTitle?.text = getString(R.string.api_error_title)
        // The expiry fields are emptied so no earlier plan data stays on screen beside the error.
        expiryTitle?.text = ""
        expiryDate?.text = ""
        subscribeBtn?.visibility = View.VISIBLE
        subscribeBtn?.text = getString(R.string.try_again)
    }

    private fun showNoInternetError() {
        // The plan container and the error panel are shown one at a time, never together.
        planDetailsContainer?.visibility = View.GONE
        showProgressbar(false)
        onLoadErrorView?.visibility = View.VISIBLE
        val redownloadBtn = onLoadErrorView?.findViewById<TextView>(R.id.download_button)
        val errorMsg = onLoadErrorView?.findViewById<TextView>(R.id.error_message)
        errorMsg?.text = getString(R.string.internet_error)
        redownloadBtn?.text = getString(R.string.retry)
        // setOnClickListener replaces the earlier listener, so calling this method repeatedly does
        // not stack retry handlers.
        redownloadBtn?.setOnClickListener {
            showProgressbar(true)
            onLoadErrorView?.visibility = View.GONE
            if (isOnline()) {
                loadSubscriptionStatus()
            } else {
                showErrorMsg(R.string.internet_still_unavailable)
                // Calling this again hides the spinner just shown above and brings the panel back.
                showNoInternetError()
            }
        }
    }

    private fun showProgressbar(canShow: Boolean) {
        progressbar?.visibility = if (canShow) View.VISIBLE else View.GONE
    }

    /**
     * The dialog has only a positive button. Confirming opens the management URL with ACTION_VIEW
     * and then finishes the host activity, so the user does not come back to this screen.
     */
    private fun showSubscriptionNoteDialog(url: Uri) {
        AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.cancel_subscription))
            .setMessage(getString(R.string.cancel_note))
            .setIcon(R.drawable.ic_launcher_foreground)
            .setPositiveButton(
                getString(R.string.what_happen_btn)
            ) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Intent.ACTION_VIEW, url)
                startActivity(intent)
                requireActivity().finish()
            }
            .show()
    }
}
