/*
 * Shows the user's subscription details by requesting the plan status with an action string and
 * letting the response's landing field pick one of three panels: active, canceled or expired. Each
 * panel is filled from the nested planDetails JSON. The subscribe and cancel buttons send URLs
 * from the latest response to the host's PageActionListener. The fsweb landing hands subsUrl to
 * the host as a TextCallback; both listeners are bound in onAttach. lastAction records the most
 * recent request so that the retry button repeats it. A failure in the network call, the parsing
 * or the panel filling shows an error panel with a retry label.
 */
package com.dranevia.tamilcalendar.otc_premium

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.VolleyManager
import listeners.PageActionListener
import listeners.RetryListener
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class OtcPremiumSubsInfoFrag : Fragment(), View.OnClickListener, RetryListener {
    private lateinit var subsPlanButton: Button
    private lateinit var cancelSubsButton: Button

    private var navigationListener: PageActionListener? = null
    /**
     * Stays null when the host is not a TextCallback, and is used only for the fsweb landing.
     */
    private var subsActionHandler: TextCallback? = null

    private lateinit var activePlanContainer: View
    private lateinit var activePlanCanceledContainer: View
    private lateinit var planExpiredContainer: View

    private lateinit var activePlanCurrentPlan: TextView
    private lateinit var activePlanStartDate: TextView
    private lateinit var activePlanEndDate: TextView
    private lateinit var activePlanNextBilling: TextView

    private lateinit var canceledCurrentPlan: TextView
    private lateinit var canceledStartDate: TextView
    private lateinit var canceledEndDate: TextView
    private lateinit var canceledExpiresOn: TextView

    private lateinit var expiredCurrentPlan: TextView
    private lateinit var expiredExpiresOn: TextView

    private var errorTitle: TextView? = null
    private var errorAction: TextView? = null

    var progressBar: ProgressBar? = null
    private var contentLayout: LinearLayout? = null

    private var otcApi: ApiClient? = null
    /**
     * Overwritten by each successful response, so the buttons send whatever the latest response
     * supplied.
     */
    var subsUrl = ""
    var renewUrl = ""
    var cancelUrl = ""

    /**
     * Action of the most recent request, so a retry repeats it.
     */
    private var lastAction = ""

    /**
     * Creates the ApiClient from the host activity on first use, so the fragment must be attached
     * at that point.
     */
    private fun getApiClient(): ApiClient {
        if (otcApi == null) {
            otcApi = ApiClient(requireActivity())
        }
        return otcApi!!
    }

    private fun onNavigateBack(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Retries with the fragment root captured in onViewCreated.
     */
    private fun onRetryClicked(vw: View, view: View) {
        retryLoading(vw)
    }

    /**
     * Reloads with an empty action, which also replaces lastAction.
     */
    override fun reloadSettings() {
        loadSubsInfo("")
    }

    private fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The try covers calls made before the views are bound, and in that case the call only logs.
     */
    fun showError() {
        try {
            contentLayout!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
            errorTitle!!.setText(R.string.error_msg)
            errorAction!!.setText(R.string.retry_btn_label)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun retryLoading(mView: View) {
        mView.findViewById<View>(R.id.loading_spinner).visibility = View.VISIBLE
        mView.findViewById<View>(R.id.container_root).visibility = View.GONE
        loadSubsInfo(lastAction)
    }

    /**
     * Shows the spinner and hides container_root before requesting. On success only the spinner is
     * hidden again, and container_root returns only through showError.
     */
    fun loadSubsInfo(updateAction: String) {
        progressBar!!.visibility = View.VISIBLE
        contentLayout!!.visibility = View.GONE
        lastAction = updateAction
        val params = HashMap<String, String>()
        params["action"] = updateAction

        getApiClient().requestPrimePlanStatus(params, object : ApiCallback {
            override fun ApiSuccess(response: String?) {
                if (response != null) {
                    try {
                        progressBar!!.visibility = View.GONE
                        val data = JSONObject(response)

                        // getString throws when landing, any of the three URLs or planDetails is
                        // missing, and that path ends in showError.
                        val landing = data.getString("landing")
                        val action = landing.lowercase()
                        val msg = data.optString("msg")

                        subsUrl = data.getString("subsUrl")
                        renewUrl = data.getString("renewUrl")
                        cancelUrl = data.getString("cancelUrl")

                        val planDetails = data.getString("planDetails")

                        // Matching is done on the lowercased value, so a landing of Renew becomes
                        // renew and shows the canceled panel. cancel shows an active plan,
                        // subscribe an expired one, and fsweb passes subsUrl to the host. Any
                        // other value leaves the panels unchanged.
                        when (action) {
                            "cancel" -> showActivePlan(planDetails)
                            "renew" -> showCanceledPlan(planDetails)
                            "fsweb" -> subsActionHandler!!.onTextReceived(subsUrl)
                            "subscribe" -> showExpiredPlan(planDetails)
                        }

                        // optString returns an empty string for a missing msg, so the toast
                        // appears only for a non-empty message, after the panel has been set.
                        if (msg.isNotEmpty()) showToast(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                    }
                } else {
                    showError()
                }
            }

            override fun ApiError() {
                showError()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host is not a PageActionListener, the first cast throws and both listeners
            // stay null. If only the second cast fails, navigationListener is still set.
            navigationListener = context as PageActionListener
            subsActionHandler = context as TextCallback
        } catch (ignored: ClassCastException) {
        }
    }

    override fun onClick(v: View?) {
        // The subscribe button sends subsUrl and the cancel button sends cancelUrl to the host.
        when (v!!.id) {
            R.id.btn_subs_plan -> navigationListener!!.openSubsWebView(subsUrl)
            R.id.cancel_plan -> navigationListener!!.openSubsWebView(cancelUrl)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.subs_info_frag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels queued requests tagged OTC_PREMIUM_PLAN, so no callback reaches views that no
        // longer exist.
        VolleyManager.getInstance(requireActivity()).requestQueue
            .cancelAll("OTC_PREMIUM_PLAN")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One try covers all of the setup, so if any lookup or cast throws, the remaining bindings
        // and the first loadSubsInfo call are skipped.
        try {
            val title = view.findViewById<TextView>(R.id.toolbar_title)
            title.text = getString(R.string.subscription_plan)

            val toolbar = view.findViewById<Toolbar>(R.id.topAppBar)
            (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
            (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)

            toolbar.setNavigationOnClickListener { onNavigateBack(it) }

            subsPlanButton = view.findViewById(R.id.btn_subs_plan)
            cancelSubsButton = view.findViewById(R.id.cancel_plan)

            subsPlanButton.setOnClickListener(this)
            cancelSubsButton.setOnClickListener(this)

            activePlanContainer = view.findViewById(R.id.active_plan_container)
            activePlanCanceledContainer = view.findViewById(R.id.active_plan_canceled_container)
            planExpiredContainer = view.findViewById(R.id.plan_expired_container)

            activePlanCurrentPlan = view.findViewById(R.id.active_plan_value)
            activePlanStartDate = view.findViewById(R.id.active_start_date_value)
            activePlanEndDate = view.findViewById(R.id.active_end_date_value)
            activePlanNextBilling = view.findViewById(R.id.active_Next_Billing_value)

            canceledCurrentPlan = view.findViewById(R.id.cancel_plan_value)
            canceledStartDate = view.findViewById(R.id.cancel_start_Date_value)
            canceledEndDate = view.findViewById(R.id.cancel_end_Date_value)
            canceledExpiresOn = view.findViewById(R.id.cancel_expires_value)

            expiredCurrentPlan = view.findViewById(R.id.expired_plan_value)
            expiredExpiresOn = view.findViewById(R.id.expired_expires_value)

            errorTitle = view.findViewById<TextView>(R.id.error_msg)
            errorAction = view.findViewById<TextView>(R.id.retry_btn)
            // Captures the root view so that retryLoading can find the spinner and container_root.
            errorAction!!.setOnClickListener { onRetryClicked(view, it) }

            contentLayout = view.findViewById(R.id.container_root)
            progressBar = view.findViewById(R.id.loading_spinner)

            loadSubsInfo("")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Fills the active panel and hides the other two, and the next-billing field shows the same
     * end date.
     */
    fun showActivePlan(planDetails: String) {
        try {
            val data = JSONObject(planDetails)

            val startDate = data.getString("sDate")
            val eDate = data.getString("eDate")
            val cPlan = data.getString("currentPlan")

            activePlanContainer.visibility = View.VISIBLE
            activePlanCanceledContainer.visibility = View.GONE
            planExpiredContainer.visibility = View.GONE

            activePlanCurrentPlan.text = cPlan
            activePlanStartDate.text = startDate
            activePlanEndDate.text = eDate
            activePlanNextBilling.text = eDate
        } catch (e: Exception) {
            e.printStackTrace()
            showError()
        }
    }

    /**
     * Fills the canceled panel, including how long remains until the end date.
     */
    fun showCanceledPlan(planDetails: String) {
        try {
            val data = JSONObject(planDetails)

            val startDate = data.getString("sDate")
            val eDate = data.getString("eDate")
            val cPlan = data.getString("currentPlan")

            val now = Date()
            // Parses with the default locale and time zone, so month names must match that locale
            // and the date becomes local midnight of that day. A mismatch throws ParseException,
            // which is handled by showError.
            val end = SimpleDateFormat("MMMM d, yyyy").parse(eDate)!!
            // Whole days by truncating Long division: 36 hours ahead gives 129,600,000 /
            // 86,400,000 = 1, and both 20 hours ahead and 20 hours past give 0, because division
            // truncates toward zero.
            val days = (end.time - now.time) / (1000 * 60 * 60 * 24)

            // 0 covers the span from one day before to one day after the parsed end and shows
            // Today. Exactly 1 falls to the else branch as 1 day, larger counts read like 3 days,
            // and a full day or more past takes the negative branch.
            val expires = when {
                days == 0L -> "Today"
                days < 0 -> "Something Wong"
                days > 1 -> "$days days"
                else -> "$days day"
            }

            activePlanContainer.visibility = View.GONE
            activePlanCanceledContainer.visibility = View.VISIBLE
            planExpiredContainer.visibility = View.GONE

            canceledCurrentPlan.text = cPlan
            canceledStartDate.text = startDate
            canceledEndDate.text = eDate
            canceledExpiresOn.text = expires
        } catch (e: Exception) {
            e.printStackTrace()
            showError()
        }
    }

    /**
     * Shows only the expired panel with the plan name and its end date, and sDate is not read
     * here.
     */
    fun showExpiredPlan(planDetails: String) {
        try {
            val data = JSONObject(planDetails)

            val eDate = data.getString("eDate")
            val cPlan = data.getString("currentPlan")

            activePlanContainer.visibility = View.GONE
            activePlanCanceledContainer.visibility = View.GONE
            planExpiredContainer.visibility = View.VISIBLE

            expiredCurrentPlan.text = cPlan
            expiredExpiresOn.text = eDate
        } catch (e: Exception) {
            e.printStackTrace()
            showError()
        }
    }
}
