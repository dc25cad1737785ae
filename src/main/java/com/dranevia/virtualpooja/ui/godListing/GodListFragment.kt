/*
 * Shows a list of gods and their avatars, lets the user pick an avatar, and uses the perform
 * button to buy a new avatar with coins, return from an event avatar, or simply close. Avatar taps
 * arrive through onAvatarClicked, which records the god and avatar ids, asks the activity-scoped
 * PoojaRoomViewModel for that avatar's benefit text, and relabels the cost button. A
 * fragment-scoped GodListingViewModel holds the last selection and stores spends, while
 * PoojaRoomViewModel's LiveData drive the coin count, the god list, the benefit text and the event
 * avatar. onViewCreated binds every lateinit view and registers the observers, and the adapter is
 * only created when deityInfo emits.
 */
package com.dranevia.virtualpooja.ui.godListing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.ui.homeScreen.AvatarClickListener
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel
import com.dranevia.virtualpooja.utils.BottomSheetOverlay
import com.dranevia.virtualpooja.utils.DialogUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.CoinStoreListener
import org.json.JSONObject

@AndroidEntryPoint
class GodListFragment : Hilt_GodListFragment(), AvatarClickListener {

    private lateinit var backBtn: ImageView
    private lateinit var performBtn: View
    private lateinit var viewDetails: View
    private lateinit var closeButton: ImageView
    /**
     * Ids of the chosen avatar and god, seeded from the last stored selection in onViewCreated and
     * replaced on each onAvatarClicked; the perform button reads them.
     */
    var selectedAvatarId: Int? = null
    var selectedGodId: Int? = null
    lateinit var poojaCostBtn: TextView
    lateinit var coinIcon: ImageView
    private lateinit var bottomSheet: LinearLayout
    private lateinit var poojaBenefitText: TextView
    private lateinit var overlayView: View
    private lateinit var parentRecyclerView: RecyclerView
    private lateinit var godListAdapter: GodListAdapter
    /**
     * Latest value of the activity's eventGodAvatar; when it is non-null, pressing perform on the
     * already-owned avatar takes the free switch-back path.
     */
    private var eventAvatar: Int? = null
    /**
     * Shared with every GodListAdapter built from deityInfo, so the highlighted god and avatar
     * index pair is kept when the adapter is rebuilt.
     */
    private val selectionManager = AvatarSelectionManager()
    val godListingViewModel: GodListingViewModel by viewModels()
    val poojaRoomViewModel: PoojaRoomViewModel by activityViewModels()
    private lateinit var bottomSheetHandler: BottomSheetOverlay


    companion object {
        const val TAG = "AvatarListingFragment"
    }

    private lateinit var coinCountView: TextView
    private lateinit var sharedPrefHelper: SharedPrefHelper

    /**
     * Shows a continue label (17sp, coin icon hidden) when the avatar was already selected;
     * otherwise it shows the stored pooja cost with the coin icon. For example, if getPoojaCost
     * returns 50, the button reads "50" at 18sp.
     */
    private fun setPerformBtnText(avatarId: Int) {
        // isAlreadySelectedAvatar(avatarId) checks if user has already selected the same avatar or not
        lifecycleScope.launch {
            // The result updates views, so it is applied on Main; the launch uses the fragment's
            // lifecycleScope, not the view's.
            withContext(Dispatchers.Main) {
                val alreadySelectedAvatar =
                    godListingViewModel.isAlreadySelectedAvatar(avatarId)
                if (alreadySelectedAvatar) {
                    poojaCostBtn.text = requireContext().getString(R.string.continue_btn)
                    poojaCostBtn.textSize = 17.0f
                    coinIcon.visibility = View.GONE
                } else {
                    poojaCostBtn.text =
                        SecureSharedPrefs.getPoojaCost(requireActivity()).toString()
                    poojaCostBtn.textSize = 18.0f
                    coinIcon.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shown when canPurchaseGod is false. The buy button opens the host's coin store through
     * listener; if the host is not a CoinStoreListener, listener is null and the tap only
     * dismisses the dialog.
     */
    private fun showInsufficientBalance() {
        DialogUtils.showCustomDialog(requireContext(),
            getString(R.string.insufficient_balance),
            getString(R.string.insufficient_balance_body),
            getString(R.string.buy_now),
            getString(R.string.cancel_btn),
            { dialog ->
                dialog.dismiss()
                listener?.coinStoreScreen()
            },
            { dialog ->
                dialog.dismiss()
            })
    }

    private var listener: CoinStoreListener? = null


    /**
     * If the host does not implement CoinStoreListener, the cast failure is printed and listener
     * stays null, so attaching does not fail.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as CoinStoreListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Called through AvatarClickListener, which the fragment passes to each GodListAdapter. The
     * benefit fetch is launched on its own, so the button relabel does not wait for it, and the
     * new text arrives later through godBenefitsDetails.
     */
    override fun onAvatarClicked(avatarId: Int, godId: Int) {
        selectedGodId = godId
        selectedAvatarId = avatarId
        lifecycleScope.launch {
            poojaRoomViewModel.getGodBenefit(avatarId)
        }
        setPerformBtnText(avatarId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_god_avatar_listing, container, false)
    }

    /**
     * Lets the adapter release what it holds once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        godListAdapter.onDestroy()
    }

    /**
     * Clearing listener means no dialog callback can reach a host the fragment has left.
     */
    override fun onDetach() {
        super.onDetach()
        try {
            listener = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentRecyclerView = view.findViewById(R.id.god_list)
        backBtn = view.findViewById(R.id.god_list_back_button)
        performBtn = view.findViewById(R.id.perform_btn)
        viewDetails = view.findViewById(R.id.god_avatar_details)
        closeButton = view.findViewById(R.id.tap_close_btn)
        poojaBenefitText = view.findViewById(R.id.god_description)
        poojaCostBtn = view.findViewById(R.id.performCost)
        coinIcon = view.findViewById(R.id.person_coin)
        bottomSheet = view.findViewById(R.id.opening_balance_bottom_sheet)
        overlayView = view.findViewById(R.id.bottom_sheet_container)
        coinCountView = view.findViewById(R.id.text_coin_count)
        sharedPrefHelper = SharedPrefHelper(requireContext())

        // Loads the first benefit text for the avatar id stored in shared preferences, before any
        // avatar is tapped.
        viewLifecycleOwner.lifecycleScope.launch {
            val avatarId = sharedPrefHelper.avatarId
            poojaRoomViewModel.getGodBenefit(avatarId)
        }
        // The label caps large counts: 1200 coins shows "999+", while 999 shows "999".
        poojaRoomViewModel.currentCoin.observe(viewLifecycleOwner) { coins ->
            coinCountView.text = if (coins > 999) "999+" else coins.toString()
        }
        poojaRoomViewModel.eventGodAvatar.observe(viewLifecycleOwner){
            eventAvatar = it
        }

        // Initialize the bottom sheet handler
        bottomSheetHandler = BottomSheetOverlay(requireContext(), bottomSheet, overlayView)

        // Handle back press for fragment and collapse bottom sheet if needed
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // Back first collapses an expanded details sheet. Otherwise the callback disables
            // itself and pops this fragment.
            override fun handleOnBackPressed() {
                if (bottomSheetHandler.behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetHandler.collapse()
                } else {
                    // Let the fragment handle back press if not collapsing the sheet
                    isEnabled = false
                    parentFragmentManager.popBackStack()
                }
            }
        })

        // Restores the last selection so the perform button works before any tap.
        // setPerformBtnText then unwraps the avatar id with !!, which requires a non-null value
        // here.
        selectedGodId = godListingViewModel.getLastSelectedGodId()
        selectedAvatarId = godListingViewModel.getLastSelectedAvatarId()

        setPerformBtnText(selectedAvatarId!!)

        backBtn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // Paths: for a different avatar, buy it after confirmation if canPurchaseGod allows, or
        // else show the insufficient-balance dialog. For the same avatar while an event avatar is
        // set, switch back without a charge. In any other case, just close.
        performBtn.setOnClickListener {
            selectedAvatarId?.let { avatarId ->
                if (!poojaRoomViewModel.checkSameAvatarId(avatarId)) {
                    val canPurchaseGod = poojaRoomViewModel.canPurchaseGod()
                    if (canPurchaseGod) {
                        // The confirmation body is built inline with the current pooja cost from
                        // SecureSharedPrefs.
                        DialogUtils.showCustomDialog(requireContext(),
                            getString(R.string.are_you_ready),
                            "தெய்வீக பூஜையைத் துவங்குவதற்கு, ${SecureSharedPrefs.getPoojaCost(requireActivity())} நாணயங்களை சமர்ப்பிக்க வேண்டும். தெய்வீக சமர்ப்பணத்துடன் தொடர விரும்புகிறீர்களா?",
                            getString(R.string.buy_now),
                            getString(R.string.cancel),
                            { dialog ->
                                poojaRoomViewModel.setSelectedAvatar(avatarId)
                                // This runs on the activity's scope, not the fragment's, and the steps
                                // after it do not wait for it.
                                requireActivity().lifecycleScope.launch {
                                    // storeSpendDetails returns the number of coins spent, and
                                    // removeCoins deducts that amount from the shared coin state.
                                    // After that, the avatar's category list is reloaded on IO.
                                    val coins = godListingViewModel.storeSpendDetails(selectedGodId!!,selectedAvatarId)
                                    poojaRoomViewModel.removeCoins(coins)
                                    withContext(Dispatchers.IO) {
                                        selectedAvatarId?.let { poojaRoomViewModel.getGodCategoryList(it) }
                                    }
                                }
                                // These steps run at once, so the screen is popped while the spend
                                // may still be stored; lastOpenIsEventGod is cleared because a
                                // paid avatar has been chosen.
                                poojaRoomViewModel.resetSelectedPoojaItemAndSong()
                                dialog.dismiss()
                                sharedPrefHelper.lastOpenIsEventGod = false
                                parentFragmentManager.popBackStack()
                            },
                            { dialog ->
                                dialog.dismiss()
                            })
                    } else {
                        // Show Insufficient balance dialog
                        showInsufficientBalance()
                    }
                } else if(poojaRoomViewModel.checkSameAvatarId(avatarId) && eventAvatar != null) {
                    // No coins are charged on this path. Unlike the purchase path, the category
                    // reload runs in the fragment's lifecycleScope, so it is cancelled if the
                    // fragment is destroyed after the pop.
                    poojaRoomViewModel.setSelectedAvatar(avatarId)
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            selectedAvatarId?.let { poojaRoomViewModel.getGodCategoryList(it) }
                        }
                    }
                    poojaRoomViewModel.resetSelectedPoojaItemAndSong()
                    // Clears both the view model's event god id and the stored lastOpenIsEventGod
                    // flag before leaving.
                    poojaRoomViewModel.changeEventGodId(null)
                    sharedPrefHelper.lastOpenIsEventGod = false
                    parentFragmentManager.popBackStack()
                } else {
                    parentFragmentManager.popBackStack()
                }
            }
        }

        viewDetails.setOnClickListener {
            bottomSheetHandler.toggleSheet()
        }

        closeButton.setOnClickListener {
            bottomSheetHandler.collapse()
        }



        // Each emission rebuilds the adapter and layout manager for the new list, then restores
        // the highlight on the first god whose avatarList contains the selected avatar's id. For
        // example, if the avatar is the third entry of the second god, the call is setSelection(1,
        // 2).
        poojaRoomViewModel.deityInfo.observe(viewLifecycleOwner) { godList ->
            godListAdapter = GodListAdapter(godList, selectionManager, this)
            parentRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
            parentRecyclerView.adapter = godListAdapter

            (poojaRoomViewModel.selectedAvatar.value)?.let { selectedAvatar ->
                // Select the first god that contains the currently selected avatar
                for ((godIndex, god) in godList.withIndex()) {
                    val avatarIndex = god.avatarList.indexOfFirst { it.id == selectedAvatar.id }
                    if (avatarIndex != -1) {
                        selectionManager.setSelection(godIndex, avatarIndex)
                        break
                    }
                }
            }
        }
        // benefit holds a JSON string. Only a non-empty bDesc replaces the text, so a blank or
        // missing field keeps the previous description, and malformed JSON is printed and ignored.
        poojaRoomViewModel.godBenefitsDetails.observe(viewLifecycleOwner){
            if(it != null){
                val json = it.benefit
                if(json.isNotEmpty()) {
                    try {
                        val jsonObject = JSONObject(json)
                        val description = jsonObject.optString("bDesc")
                        if (description.isNotEmpty()) {
                            poojaBenefitText.text = description
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

        }
        // Runs each time the view is created, after all observers are registered.
        poojaRoomViewModel.sendDataToServer()
    }
}
