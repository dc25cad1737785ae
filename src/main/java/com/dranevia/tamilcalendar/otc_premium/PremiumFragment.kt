/*
 * Builds a promotional screen from a JSON configuration cached in default SharedPreferences under
 * the key "imgAsserts". onViewCreated wires the back and start buttons, parses that JSON, binds
 * the image and text views, and fills each image from a URL through loadImage or from a bundled
 * drawable. bindFeatures pairs feature entries by index with fixed lists of eight icons, eight
 * texts and eight placeholder drawables. Clicks leave by three paths: back finishes the host
 * activity, the start animation asks the attached PageActionListener to open a subscription page,
 * and the promo banner hands its parsed action to PromoFunction.
 */
package com.dranevia.tamilcalendar.otc_premium

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.airbnb.lottie.LottieAnimationView
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import listeners.PageActionListener
import org.json.JSONArray
import org.json.JSONObject

class PremiumFragment : Fragment() {

    /**
     * Set in onAttach when the host context implements PageActionListener, and read by
     * onSupportClick when the start animation is tapped.
     */
    private var listener: PageActionListener? = null

    // Declare UI components as class-level variables
    private lateinit var titleTagImage: ImageView
    /**
     * These lateinit views are assigned only inside the try block of onViewCreated, after the JSON
     * keys have been read, so bindFeatures and every other reader must run after that binding.
     */
    private lateinit var mainImage: ImageView
    private lateinit var eBookIcon: ImageView
    private lateinit var webStoryIcon: ImageView
    private lateinit var purchaseIcon: ImageView
    private lateinit var astroIcon: ImageView
    private lateinit var audioIcon: ImageView
    private lateinit var supportIcon: ImageView
    private lateinit var reviewCountImage: ImageView
    private lateinit var userReviewImageOne: ImageView
    private lateinit var userReviewImageTwo: ImageView
    private lateinit var adImageView: ImageView

    private lateinit var eBookDesc: TextView
    private lateinit var webStoryDesc: TextView
    private lateinit var purchaseDesc: TextView
    private lateinit var astroDesc: TextView
    private lateinit var audioDesc: TextView
    private lateinit var supportDesc: TextView
    private lateinit var nearbyIcon: ImageView
    private lateinit var shubhadinamIcon: ImageView
    private lateinit var nearbyDesc: TextView
    private lateinit var shubhadinamDesc: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PageActionListener
        } catch (e: ClassCastException) {
            // Host does not implement the listener; it stays null
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_page_back, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton = view.findViewById<ImageView>(R.id.otcBackButton)
        val startButton = view.findViewById<LottieAnimationView>(R.id.otcStartButton)
        // Both handlers receive this fragment and the clicked view, and neither uses the view
        // argument.
        backButton.setOnClickListener { onCloseClick(this,it) }
        startButton.setOnClickListener { onSupportClick(this,it) }

        // Read the cached image asset configuration
        val resultJson= readImageAssets()

        // With no cached configuration nothing below runs, so the lateinit views stay unbound and
        // the layout shows what its XML defines.
        if (resultJson != null) {
            try {
                // Accessing JSON properties
                val tImgUrl = resultJson.getString("tImg")
                val rcImgUrl = resultJson.getString("rcImg")
                val rImgUrls = resultJson.getJSONArray("rImg")
                val userImgObject = resultJson.getJSONObject("NPUserImg")
                // mImg and pFeat are read from the nested NPUserImg object, not from the top
                // level.
                val mImgUrl = userImgObject.getString("mImg")
                val pFeatArray = userImgObject.getJSONArray("pFeat")
                val promoAdObj = resultJson.optJSONObject("promoAd")

                // Binding UI components
                titleTagImage = view.findViewById(R.id.titleTagImage)
                mainImage = view.findViewById(R.id.mainImage)
                eBookIcon = view.findViewById(R.id.ebookIcon)
                webStoryIcon = view.findViewById(R.id.webstoriesIcon)
                purchaseIcon = view.findViewById(R.id.purchaseIcon)
                astroIcon = view.findViewById(R.id.astroIcon)
                audioIcon = view.findViewById(R.id.audioIcon)
                supportIcon = view.findViewById(R.id.supportIcon)
                reviewCountImage = view.findViewById(R.id.reviewCount)
                userReviewImageOne = view.findViewById(R.id.comment01_img)
                userReviewImageTwo = view.findViewById(R.id.comment02_img)
                adImageView = view.findViewById(R.id.adImageView)

                eBookDesc = view.findViewById(R.id.ebookTxt)
                webStoryDesc = view.findViewById(R.id.webstoriesTxt)
                purchaseDesc = view.findViewById(R.id.purchaseTxt)
                astroDesc = view.findViewById(R.id.astroTxt)
                audioDesc = view.findViewById(R.id.audioTxt)
                supportDesc = view.findViewById(R.id.supportTxt)
                nearbyIcon = view.findViewById(R.id.nearbyIcon)
                shubhadinamIcon = view.findViewById(R.id.shubhadinamIcon)
                nearbyDesc = view.findViewById(R.id.nearbyTxt)
                shubhadinamDesc= view.findViewById(R.id.shubhadinamTxt)

                // Load images from URL or set placeholders
                if (tImgUrl.isNotEmpty()) {
                    loadImage(tImgUrl, titleTagImage, R.drawable.feat_title_txt)
                } else {
                    titleTagImage.setImageResource(R.drawable.feat_title_txt)
                }

                if (mImgUrl.isNotEmpty()) {
                    loadImage(mImgUrl, mainImage, R.drawable.panchangam_icon)
                } else {
                    mainImage.setImageResource(R.drawable.panchangam_icon)
                }

                if (rcImgUrl.isNotEmpty()) {
                    loadImage(rcImgUrl, reviewCountImage, R.drawable.prem_review_count)
                } else {
                    reviewCountImage.setImageResource(R.drawable.prem_review_count)
                }

                // Handling review images
                if (rImgUrls.length() == 2) {
                    val rImgUrl1 = rImgUrls.get(0).toString()
                    val rImgUrl2 = rImgUrls.get(1).toString()
                    loadImage(rImgUrl1, userReviewImageOne, R.drawable.comment_01)
                    loadImage(rImgUrl2, userReviewImageTwo, R.drawable.comment_02)
                } else {
                    userReviewImageOne.setImageResource(R.drawable.comment_01)
                    userReviewImageTwo.setImageResource(R.drawable.comment_02)
                }
               // Fetch and process pFeat array
                bindFeatures(pFeatArray)

                // Handle Promo Ad
                if (promoAdObj == null || promoAdObj.length()<=0) {
                    // A promoAd object that is absent or has no keys hides the banner completely.
                    adImageView.visibility = View.GONE
                }
                else {
                    adImageView.visibility = View.VISIBLE
                    // Load Promo Ad image
                    try {
                        // This nested try only logs its failures: if parsing fails after
                        // loadImage, the banner stays visible with its image request already made
                        // but has no click listener.
                        val _imgUrl:String = promoAdObj.getString("imgUrl")
                        loadImage(_imgUrl, adImageView, R.drawable.ad_banner)

                        val _promo:String = promoAdObj.getString("promo")
                        // The promo field holds JSON as a string, so it is parsed a second time,
                        // and the action is read from promo.header.action.
                        val promoObject:JSONObject = JSONObject(_promo)

                        val headerObj:JSONObject = promoObject.getJSONObject("header")

                        val actionObj:JSONObject = headerObj.getJSONObject("action")

                        val actionType:String = actionObj.getString("actionType").toString()
                        // The data object is serialized back to JSON text, so onAdClick and
                        // PromoFunction.setPromotion receive two strings.
                        val dataType:String= actionObj.getJSONObject("data").toString()

                        adImageView.setOnClickListener { onAdClick(actionType, dataType,this@PremiumFragment,it) }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // Malformed asset data is ignored
            }
        }
    }

    private fun bindFeatures(pFeat: JSONArray)
    {
        // The order must match the placeholders array: nearby and shubhadinam sit at indices 5 and
        // 6, before support at 7, which differs from the field declaration order.
        val imageview:MutableList<ImageView> = mutableListOf(eBookIcon, webStoryIcon, purchaseIcon,
            astroIcon,audioIcon,nearbyIcon,shubhadinamIcon,supportIcon)
        val textview:MutableList<TextView> = mutableListOf(eBookDesc,webStoryDesc,purchaseDesc, astroDesc,
            audioDesc, nearbyDesc, shubhadinamDesc, supportDesc)
        val placeholders = intArrayOf(R.drawable.prem_feat_ebook, R.drawable.prem_feat_web_stories, R.drawable.prem_feat_telugu_calendar_purchase,
            R.drawable.prem_feat_astrology, R.drawable.prem_feat_thirukural, R.drawable.prem_feat_nearby,
            R.drawable.prem_feat_shubhadinam, R.drawable.prem_feat_support)

        // Nothing is bound unless pFeat has at least 8 entries. With 10 entries, indices 8 and 9
        // are still read, so a malformed entry there throws to the catch in onViewCreated and the
        // promo handling is skipped, but the size check keeps them off the views. An empty desc
        // keeps the text from the layout.
        if (pFeat.length() >= 8) {
            // Loop through the JSON array and update the icons and descriptions
            for (i in 0 until pFeat.length()) {
                val item = pFeat.getJSONObject(i)
                val iconUrl = item.getString("icon")
                val description = item.getString("desc")

                if (i < imageview.size) {  // Ensure we have corresponding icon and desc elements
                    loadImage(iconUrl, imageview[i], placeholders[i])
                    if (description.isNotEmpty()) {
                        textview[i].text = description
                    }
                }
            }
        }
    }

    private fun loadImage(
        url: String,
        woImageView: ImageView,
        onError: Int
    ) {
        // GIF detection is a case-insensitive substring test over the whole URL, so
        // ".../banner.GIF?v=2" is loaded as a GIF.
        val isGif = url.contains(".gif", ignoreCase = true)
        // requireActivity throws when the fragment is detached, so this must run while the
        // fragment is attached, as it does during onViewCreated.
        ImageLoaderUtils.loadImageWithPlaceholder(
            requireActivity(), url, woImageView,onError, isGif
        )
    }
    private fun onSupportClick(fragmentRef: PremiumFragment, v: View?) {
        // Passes an empty URL, while WebPageFragment passes the subUrl from its arguments to the
        // same listener method.
        fragmentRef.listener!!.openSubsWebView("")
    }

    private fun onCloseClick(fragmentRef: PremiumFragment, v: View?) {
        // Closes the whole host activity rather than popping this fragment from a back stack.
        fragmentRef.requireActivity().finish()
    }

    private fun onAdClick(actnType:String, data:String,fragmentRef: PremiumFragment, v: View?) {
        // A new PromoFunction is created on every click and receives the action type, the data
        // JSON text and the context.
        val p = PromoFunction();
        p.setPromotion(actnType,data,fragmentRef.requireContext())
    }

    private fun readImageAssets(): JSONObject? {
        // Retrieve the JSON string from SharedPreferences
        val defaultValue: String? = null // Default value if not found
        // Returns null only when the key is absent; a stored value that is not a valid JSON object
        // makes the JSONObject constructor throw JSONException to the caller, and the call in
        // onViewCreated sits before its try block.
        val imgAsserts=PreferenceManager.getDefaultSharedPreferences(requireActivity())
            .getString("imgAsserts", defaultValue)
        if (imgAsserts != null){
            val jsonObject = JSONObject(imgAsserts)
            return jsonObject;
        } else {
            return null
        }

    }

}
