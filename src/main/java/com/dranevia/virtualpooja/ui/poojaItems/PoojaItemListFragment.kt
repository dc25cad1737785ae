/*
 * Shows pooja item categories in a list and a bottom sheet that summarises the chosen flower,
 * food, instrument sound and ritual item with their benefit texts and asset images. All data comes
 * from the activity-scoped PoojaRoomViewModel through LiveData. Each categories emission rebuilds
 * the adapter, and the adapter's selection callback updates the sheet and marks the screen dirty.
 * The hasUnsavedChanges flag is shared by the selection callback, the use-item button, back
 * handling and the save dialog. Selections are persisted only through the use-item button or the
 * save dialog, and each path ends by popping the back stack.
 */
package com.dranevia.virtualpooja.ui.poojaItems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.model.PoojaItem
import com.dranevia.virtualpooja.ui.homeScreen.PoojaItemCategory
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel
import com.dranevia.virtualpooja.utils.BottomSheetOverlay
import com.dranevia.virtualpooja.utils.DialogUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior

import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injection makes activityViewModels below return the same PoojaRoomViewModel instance that
 * the host activity and its other fragments use.
 */
@AndroidEntryPoint
class PoojaItemListFragment : Fragment(), View.OnClickListener {
    private lateinit var adapter: PoojaCategoryAdapter
    private lateinit var parentRecyclerView: RecyclerView
    private lateinit var backBtn: ImageView
    private lateinit var viewDetails: View
    private lateinit var useItemBtn: TextView
    private lateinit var spaceView: View
    private lateinit var bottomSheet: LinearLayout
    private lateinit var bottomSheetOverlay: View
    private lateinit var closeButton: ImageView
    private lateinit var bottomSheetHandler: BottomSheetOverlay
    private lateinit var poojaBenefitText: TextView
    private lateinit var flowerImage: ImageView
    private lateinit var flowerBenefitText: TextView
    private lateinit var foodImage: ImageView
    private lateinit var foodBenefitText: TextView
    private lateinit var instrumentImage: ImageView
    private lateinit var instrumentBenefitText: TextView
    private lateinit var ritualItemImage: ImageView
    private lateinit var ritualItemBenefitText: TextView
    private lateinit var coinCountView: TextView
    /**
     * Because this ViewModel is activity-scoped, selections pushed into it stay available after
     * this fragment is popped.
     */
    private val poojaRoomViewModel: PoojaRoomViewModel by activityViewModels()
    private lateinit var selectionHelper: SharedPrefHelper
    /**
     * Any selection callback sets this to true, and saving or discarding sets it back to false.
     * When it is true, back handling shows the save dialog instead of leaving at once.
     */
    private var hasUnsavedChanges: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pooja_item_list, container, false)
    }

    /**
     * Binds views, routes clicks through onClick and registers observers on viewLifecycleOwner, so
     * the observers go away with the view rather than with the fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backBtn = view.findViewById(R.id.backButton)
        parentRecyclerView = view.findViewById(R.id.poojaMainCatRecycler)
        viewDetails = view.findViewById(R.id.viewDetails)
        useItemBtn = view.findViewById(R.id.useItemBtn)
        spaceView = view.findViewById(R.id.space)
        bottomSheet = view.findViewById(R.id.bottomSheetComponent)
        bottomSheetOverlay = view.findViewById(R.id.bottomSheetOverlay)
        closeButton = view.findViewById(R.id.closeBtn)

        //bottomSheet
        backBtn = view.findViewById(R.id.backButton)
        bottomSheet = view.findViewById(R.id.bottomSheetComponent)
        poojaBenefitText = view.findViewById(R.id.poojaBenefitText)
        flowerBenefitText = view.findViewById(R.id.flowerBenefitTextSheet)
        flowerImage = view.findViewById(R.id.flowerImageSheet)
        foodImage = view.findViewById(R.id.foodImageSheet)
        foodBenefitText = view.findViewById(R.id.foodBenefitTextSheet)
        instrumentImage = view.findViewById(R.id.instrumentImageSheet)
        instrumentBenefitText = view.findViewById(R.id.instrumentBenefitTextSheet)
        ritualItemImage = view.findViewById(R.id.ritualItemImageSheet)
        ritualItemBenefitText = view.findViewById(R.id.ritualItemBenefitTextSheet)
        coinCountView = view.findViewById(R.id.coinCount)

        // Initialize BottomSheetOverlay
        bottomSheetHandler = BottomSheetOverlay(requireContext(), bottomSheet, bottomSheetOverlay)

        // This fragment is the single listener for these views, and onClick tells them apart by
        // view id.
        backBtn.setOnClickListener(this)
        viewDetails.setOnClickListener(this)
        useItemBtn.setOnClickListener(this)
        spaceView.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        foodImage.setOnClickListener(this)
        foodBenefitText.setOnClickListener(this)
        instrumentImage.setOnClickListener(this)
        instrumentBenefitText.setOnClickListener(this)
        ritualItemImage.setOnClickListener(this)
        ritualItemBenefitText.setOnClickListener(this)


        parentRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        selectionHelper = SharedPrefHelper(requireActivity())


        // Caps the badge text. For example, 1000 shows as "999+", while 999 shows as "999".
        poojaRoomViewModel.currentCoin.observe(viewLifecycleOwner, Observer { coin ->
            val displayText = if (coin > 999) {
                "999+"
            } else {
                coin.toString()
            }
            coinCountView.text = displayText
        })

        // Handle back press
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (bottomSheetHandler.behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetHandler.collapse()
                    } else {
                        if (hasUnsavedChanges) {
                            showSaveConfirmationDialog()
                        } else {
                            // The callback disables itself before popping, so later back presses
                            // in the activity are no longer intercepted by this callback.
                            isEnabled = false
                            parentFragmentManager.popBackStack()
                        }
                    }
                }
            })

        // Keeps the sheet's benefit text in line with the ViewModel's current value.
        poojaRoomViewModel.godBenefitInfo.observe(viewLifecycleOwner, Observer { msg ->
            poojaBenefitText.text = msg.benefit
        })

        // Every emission builds a new adapter from the list and replaces the old one. The lambda
        // receives the category key and the item that was just picked.
        poojaRoomViewModel.poojaCategories.observe(viewLifecycleOwner, Observer { data ->
            adapter = PoojaCategoryAdapter(data, selectionHelper, poojaRoomViewModel) { key, selectItem ->
                hasUnsavedChanges = true
                when (key) {
                    PoojaItemCategory.FLOWERS.key -> {
                        flowerBenefitText.text = selectItem.ben
                        Glide.with(requireActivity()).load("file:///android_asset/" + key + selectItem.img)
                            .into(flowerImage)

                    }

                    PoojaItemCategory.POOJA_FOODS.key -> {
                        foodBenefitText.text = selectItem.ben
                        Glide.with(requireActivity()).load("file:///android_asset/" + key + selectItem.img)
                            .into(foodImage)
                    }

                    PoojaItemCategory.INSTRUMENT_SOUNDS.key -> {
                        instrumentBenefitText.text = selectItem.ben
                        Glide.with(requireActivity()).load("file:///android_asset/" + key + selectItem.img)
                            .into(instrumentImage)
                    }

                    PoojaItemCategory.RITUAL_ITEM.key -> {
                        ritualItemBenefitText.text = selectItem.ben
                        Glide.with(requireActivity()).load("file:///android_asset/" + key + selectItem.img)
                            .into(ritualItemImage)
                    }
                }


            }

            parentRecyclerView.adapter = adapter
        })



        // Fills the sheet from the saved per-category map. An empty map leaves the sheet
        // unchanged, while a missing category gives a null text and an image path ending in
        // "null".
        poojaRoomViewModel.selectedItems.observe(viewLifecycleOwner, Observer { data ->
            if (data.isNotEmpty()) {
                val flowerImg: PoojaItem? = data[PoojaItemCategory.FLOWERS.key]
                val foodImg: PoojaItem? = data[PoojaItemCategory.POOJA_FOODS.key]
                val instrumentImg: PoojaItem? = data[PoojaItemCategory.INSTRUMENT_SOUNDS.key]
                val ritualItemImg: PoojaItem? = data[PoojaItemCategory.RITUAL_ITEM.key]

                flowerBenefitText.text = flowerImg?.ben
                Glide.with(requireActivity()).load("file:///android_asset/" + PoojaItemCategory.FLOWERS.key + flowerImg?.img)
                    .into(flowerImage)

                foodBenefitText.text = foodImg?.ben
                Glide.with(requireActivity()).load("file:///android_asset/" + PoojaItemCategory.POOJA_FOODS.key + foodImg?.img)
                    .into(foodImage)

                instrumentBenefitText.text = instrumentImg?.ben
                Glide.with(requireActivity()).load("file:///android_asset/" + PoojaItemCategory.INSTRUMENT_SOUNDS.key + instrumentImg?.img)
                    .into(instrumentImage)

                ritualItemBenefitText.text = ritualItemImg?.ben
                Glide.with(requireActivity()).load("file:///android_asset/" + PoojaItemCategory.RITUAL_ITEM.key + ritualItemImg?.img)
                    .into(ritualItemImage)

            }

        })


        // This call runs every time the view is created, including after returning from the back
        // stack.
        poojaRoomViewModel.sendDataToServer()


    }

    /**
     * Re-syncs the adapter's selection state on every resume. It relies on the adapter having been
     * built by the categories observer first.
     */
    override fun onResume() {
        super.onResume()
        adapter.refreshSelections()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * A null view, or an id without a branch, falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backButton -> {
                // Routes through the dispatcher rather than popping directly, so the on-screen
                // button follows the same sheet-and-dialog rules as the system back gesture.
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            R.id.viewDetails -> {
                bottomSheetHandler.toggleSheet()
            }

            // Persists and pushes selections only when something changed. It then collapses an
            // expanded sheet and pops in every case, so this button always leaves the screen.
            R.id.useItemBtn -> {
                if(hasUnsavedChanges) {
                    // Save selections only when clicking the use-item button
                    adapter.saveSelections()
                    hasUnsavedChanges = false
                    // Pushes the adapter's whole category list to the ViewModel. The dialog's save
                    // path uses setSelectedItems with getSelectedItems instead.
                    poojaRoomViewModel.updateSelectedItems(adapter.categories)
                }

                if (bottomSheetHandler.behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetHandler.collapse()
                }

                // Navigate back
                parentFragmentManager.popBackStack()
            }

            R.id.closeBtn ->{
                bottomSheetHandler.collapse()
            }
        }
    }

    /**
     * Because cancelable is false, the user must choose save or discard. Saving persists through
     * the adapter, pushes the selected items and leaves. Discarding clears the flag and leaves
     * without calling saveSelections, so that path sends nothing to the ViewModel.
     */
    private fun showSaveConfirmationDialog() {
        DialogUtils.showCustomDialog(
            requireContext(),
            getString(R.string.dialog_title),
            getString(R.string.dialog_message),
            getString(R.string.dialog_save),
            getString(R.string.dialog_cancel),
            onPositiveClick = { dialog ->
                adapter.saveSelections()
                hasUnsavedChanges = false
                poojaRoomViewModel.setSelectedItems(adapter.getSelectedItems())
                dialog.dismiss()
                parentFragmentManager.popBackStack() // Navigate back after saving
            },
            onNegativeClick = { dialog ->
                hasUnsavedChanges = false
                dialog.dismiss()
                parentFragmentManager.popBackStack()

            },
            cancelable = false
        )
    }

    companion object {
        /**
         * Constant string tag tied to this fragment.
         */
        const val TAG = "PoojaItemList"
    }


}
