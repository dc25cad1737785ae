/*
 * Shows coin plans in a two-column grid and sends the chosen plan to the host activity for
 * payment. The fragment-scoped CoinStoreViewModel supplies the plans through coinPlans and records
 * selection through choosePlan, while the activity-scoped PoojaRoomViewModel supplies the coin
 * balance. The adapter is given planList, which the plans observer only clears and refills and
 * never replaces. The notify calls depend on that. Each route to payment logs a checkout event
 * first and then calls CoinStoreListener.paymentScreen.
 */
package com.dranevia.virtualpooja.ui.coinStore

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.CoinStoreListener
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.data.remote.dto.CoinPlanResponse
import com.dranevia.virtualpooja.data.remote.dto.PlanItem
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CoinStoreFragment : Hilt_CoinStoreFragment() {

    private lateinit var coinPlanRes: CoinPlanResponse
    private lateinit var planRecyclerView: RecyclerView
    private lateinit var buyNowBtn: TextView
    private lateinit var backBtn: ImageView
    private var coinPlanAdapter: CoinStoreAdapter? = null
    /**
     * Holds the current plans. The selected plan is found by its isSelected flag, not by a stored
     * index.
     */
    private var planList: ArrayList<PlanItem>? = null
    private var progressBar: ProgressBar? = null
    private var noInternetView: LinearLayout? = null
    private var btnRetry: LinearLayout? = null
    private var setErrorTitle: TextView? = null
    private var setErrorMsg: TextView? = null
    private var buyNowContainer: LinearLayout? = null
    private lateinit var coinCountView: TextView

    private lateinit var analyticsApp: AnalyticsTracker
    /**
     * Stays null when the host does not implement CoinStoreListener, so payment is never opened,
     * although checkout is still logged.
     */
    private var listener: CoinStoreListener? = null
    private val viewModel: CoinStoreViewModel by viewModels()
    /**
     * Shared with the activity, so a balance change made on another screen shows here too.
     */
    private val poojaRoomViewModel: PoojaRoomViewModel by activityViewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host of another type makes this cast throw, and the catch below swallows the
            // exception.
            listener = context as CoinStoreListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            listener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coinstore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // UI
        backBtn = view.findViewById(R.id.backBtn)
        planRecyclerView = view.findViewById(R.id.coinItemRecyclerView)
        // Without an animator, the selection changes below redraw their rows with no change
        // crossfade.
        planRecyclerView.itemAnimator = null // Disable item animations
        buyNowBtn = view.findViewById(R.id.btnBuyNow)
        analyticsApp = AnalyticsTracker(requireContext())
        progressBar = view.findViewById(R.id.progressBar)
        noInternetView = view.findViewById(R.id.noInternetView)
        btnRetry = view.findViewById(R.id.btnRetry)
        setErrorTitle = view.findViewById(R.id.txtViewErrorTitle)
        setErrorMsg = view.findViewById(R.id.txtViewErrorMsg)
        buyNowContainer = view.findViewById(R.id.buyNowContainer)

        backBtn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        coinCountView = view.findViewById(R.id.coinCountView)
        
        // Observe coin balance from PoojaRoomViewModel
        poojaRoomViewModel.currentCoin.observe(viewLifecycleOwner) { coin ->
            coinCountView.text = if (coin > 999) "999+" else coin.toString()
        }

        coinPlanRes = CoinPlanResponse(1, emptyList())

        buyNowBtn.setOnClickListener {
            // With no plan selected, the tap does nothing.
            val selectedItem = planList?.firstOrNull { it.isSelected }
            selectedItem?.let { plan ->
                 val totalCoins = plan.coinCount
                 val planId = plan.planId
                 // Everything except digits and dots is stripped before toDouble, so "₹199" becomes
                 // 199.0 and "₹199.50" becomes 199.5.
                 val priceInt = plan.price.replace("[^0-9.]".toRegex(), "").toDouble()
                 // Price goes in unquoted as a JSON number, such as 199.0. totalVal equals price
                 // because qty is fixed at 1.
                 analyticsApp.logVpCheckout("{\"pId\":\"$planId\",\"pName\":\"OTC_VIRTUAL_POOJA\",\"price\":$priceInt,\"currency\":\"INR\",\"qty\":1,\"totalVal\":$priceInt,\"category\":\"OTC_VIRTUAL_POOJA\"}")
                 listener?.paymentScreen(planId, totalCoins)
            }
        }

        // Created before the adapter so the adapter receives this same instance.
        planList = arrayListOf()
        // Two plans per row.
        planRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        viewModel.coinPlans.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ResultWrapper.EmptyResult -> {
                    // An empty result means loading, so the spinner stays visible.
                    swipeProgress(true)
                }
                is ResultWrapper.MessageResult -> {
                    // Any message result is treated as a failure and replaces the list with the
                    // error view.
                    showFailedView()
                }
                is ResultWrapper.ValueResult -> {
                    swipeProgress(false)
                    planRecyclerView.visibility = View.VISIBLE
                    buyNowContainer?.visibility = View.VISIBLE
                    (result.value as? List<PlanItem>)?.let { list ->
                        val oldSelectedIndex = planList?.indexOfFirst { it.isSelected } ?: -1
                        val newSelectedIndex = list.indexOfFirst { it.isSelected }
                        val oldSize = planList?.size ?: 0
                        
                        // Cleared and refilled in place so the adapter keeps seeing the same list
                        // object.
                        planList?.clear()
                        planList?.addAll(list)
                        
                        // A list of another length, such as the first one to arrive, brings
                        // new rows, so every row is redrawn.
                        if (oldSize != list.size) {
                            coinPlanAdapter?.notifyDataSetChanged()
                        }
                        // Within a list of the same length only the previously and newly
                        // selected positions change, and -1 means no row was selected.
                        if (oldSelectedIndex != -1) {
                            coinPlanAdapter?.notifyItemChanged(oldSelectedIndex)
                        }
                        if (newSelectedIndex != -1) {
                            coinPlanAdapter?.notifyItemChanged(newSelectedIndex)
                        }
                    }
                }
            }
        }

        // The first callback selects the plan and goes straight to payment, as buy-now does. The
        // second only selects it. LiveData dispatches only once the view is started, so the
        // observer above runs after this assignment.
        coinPlanAdapter = CoinStoreAdapter(requireActivity(), { position ->
            viewModel.choosePlan(position)
            val selectedItem = planList?.firstOrNull { it.isSelected }
            selectedItem?.let { plan ->
                val totalCoins = plan.coinCount
                val planId = plan.planId
                val priceInt = plan.price.replace("[^0-9.]".toRegex(), "").toDouble()
                analyticsApp.logVpCheckout(
                    "{\"pId\":\"$planId\",\"pName\":\"OTC_VIRTUAL_POOJA\",\"price\":$priceInt,\"currency\":\"INR\",\"qty\":1,\"totalVal\":$priceInt,\"category\":\"OTC_VIRTUAL_POOJA\"}"
                )
                listener?.paymentScreen(planId, totalCoins)
            }
        }, { position ->
            viewModel.choosePlan(position)
        }, planList)
        planRecyclerView.adapter = coinPlanAdapter
    }

    /**
     * Shows the generic error, hides the grid and buy bar, and arms retry. The !! calls throw if
     * the view or retry button is missing.
     */
    private fun showFailedView() {
        swipeProgress(false)
        noInternetView?.visibility = View.VISIBLE
        planRecyclerView.visibility = View.GONE
        buyNowContainer?.visibility = View.GONE
        setErrorTitle?.setText(R.string.went_wrong)
        setErrorMsg?.setText(R.string.error_msg)
        view?.findViewById<TextView>(R.id.btnRetryTxt)!!.setText(R.string.txt_retry)
        // Retry hides everything but the spinner. When online, it reloads, and the result comes
        // back through the coinPlans observer. When offline, it calls this method again, which
        // re-shows the error and rebinds this listener.
        btnRetry!!.setOnClickListener {
            swipeProgress(true)
            noInternetView?.visibility = View.GONE
            planRecyclerView.visibility = View.GONE
            buyNowContainer?.visibility = View.GONE
            if (NetworkUtils.isOnline(requireActivity())) {
                viewModel.loadCoinPlans()
            } else {
                showFailedView()
            }
        }
    }

    /**
     * Only toggles visibility; the progress bar is never created or removed here.
     */
    private fun swipeProgress(show: Boolean) {
        if (show) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    companion object {
        const val TAG = "CoinStoreFragment"
    }
}
