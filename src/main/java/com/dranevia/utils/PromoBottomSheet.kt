/*
 * A bottom sheet that shows a promotional image and a button, both described by a JSON string
 * passed through newInstance. onCreateView reads that string from the fragment arguments, loads
 * the image, labels the button, and keeps the sheet fully expanded and fixed in place. Tapping the
 * image or the button passes the nested promoData's actionType and data to
 * PromoFunction.setPromotion, and the close icon dismisses the sheet.
 */
package com.dranevia.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class PromoBottomSheet : BottomSheetDialogFragment() {
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.notif_bottom_layout, container, false);

        try {
            val btn = view.findViewById<Button>(R.id.button)
            val close = view.findViewById<ImageView>(R.id.close)
            val promoImage = view.findViewById<ImageView>(R.id.promoImage)

            // Expected shape is an object with imgUrl, btnName and a nested promoData object. If
            // any of these is missing, getString or getJSONObject throws, the catch below absorbs
            // it, and the view is returned only partly set up.
            val promo = arguments?.getString("promoData")
            var promoDataJson: JSONObject? = null

            if (promo != null) {
                val promoJson = JSONObject(promo)
                val imgUrl = promoJson.getString("imgUrl")
                val buttonName = promoJson.getString("btnName")
                promoDataJson = promoJson.getJSONObject("promoData")
                
                // Only ".gif" in all lowercase or all uppercase marks a GIF. For example,
                // "a.gif?x=1" counts, but "a.Gif" does not.
                val isGif = (imgUrl.contains(".gif") || imgUrl.contains(".GIF"))
                ImageLoaderUtils.loadImageWithPlaceholder(requireActivity(), imgUrl, promoImage, R.drawable.login_placeholder_lock, isGif)

                btn.text = buttonName
            }

            // The peek height is 500 pixels, but the sheet is forced to STATE_EXPANDED and
            // dragging is turned off, so it stays fully open until close is tapped.
            val bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.id_bottom_sheet))
            bottomSheetBehavior.setPeekHeight(500, true)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setDraggable(false)

            promoImage.setOnClickListener {
                val promoFunction = PromoFunction()
                // If no promo string was given, or parsing failed before this was set, taps do
                // nothing.
                val promoData = promoDataJson ?: return@setOnClickListener
                promoFunction.setPromotion(promoData.getString("actionType"), promoData.getString("data"), requireActivity())
            }

            btn.setOnClickListener {
                val promoFunction = PromoFunction()
                val promoData = promoDataJson ?: return@setOnClickListener
                promoFunction.setPromotion(promoData.getString("actionType"), promoData.getString("data"), requireActivity())
            }

            close.setOnClickListener {
                dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    companion object {
        /**
         * A null promoData is stored as is, which produces a sheet with no loaded image, no button
         * label and inactive taps.
         */
        fun newInstance(promoData: String?): PromoBottomSheet {
            val fragment = PromoBottomSheet();
            val arguments = Bundle();
            arguments.putString("promoData", promoData)
            fragment.arguments = arguments;
            return fragment
        }
    }
    
}
