/*
 * Shows a premium dashboard with five tiles: books, stories, videos, nearby temples and auspicious
 * days. Each tile opens its own activity only when the network status reads "ONLINE" and shows a
 * toast otherwise. Once the click handlers are bound, onViewCreated reads two JSON objects from
 * default shared preferences. "imgAsserts" supplies image URLs, a description and an optional
 * promotional ad, and "pCtrl" decides which tiles are visible. Handlers are bound before any
 * parsing, so the tiles still work when stored data is missing or malformed, since both parse
 * blocks swallow their exceptions.
 */
package com.dranevia.tamilcalendar.otc_premium

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.ebook.BookDashboard
import com.dranevia.tamilcalendar.nearby.NearbyTemplesActivity
import com.dranevia.tamilcalendar.otc_vplayer.YouTubePlayerActivity
import com.dranevia.tamilcalendar.shubhadinam.ShubhadinamActivity
import com.dranevia.tamilcalendar.stories.StoryActivity
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.ImageLoaderUtils

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class OtcPremiumSectionFrag : Fragment() {

    private lateinit var books: RelativeLayout
    private lateinit var story: RelativeLayout
    private lateinit var closeBtn: ImageView
    private lateinit var youTube: RelativeLayout
    private lateinit var nearby: RelativeLayout
    private lateinit var auscontainer: RelativeLayout
    /**
     * These image fields, along with the description TextView, are assigned only inside the
     * imgAsserts try block after every required key has been read, so new code must not read them
     * unless that block is known to have reached its view lookups.
     */
    private lateinit var totalReviewsImg: ImageView
    private lateinit var userReviewOne: ImageView
    private lateinit var userReviewTwo: ImageView
    private lateinit var adImageView: ImageView
    private lateinit var dashAuspImg: ImageView
    private lateinit var dashNearbyImg: ImageView
    private lateinit var dashVideoImg: ImageView
    private lateinit var dashStoryImg: ImageView
    private lateinit var dashBookImg: ImageView
    private lateinit var omPrimeTag: ImageView
    private lateinit var morePremiumFeaturesTxt: TextView

    /**
     * Returns null when the key is absent or when the stored text is not a JSON object; for
     * example a stored "[1,2]" raises JSONException and yields null. It calls requireActivity, so
     * it must run only while the fragment is attached.
     */
    private fun getStoredJsonFromPreferences(key: String): JSONObject? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val jsonString = sharedPreferences.getString(key, null)
        return jsonString?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
    }

    // Use the utility function for loading images
    private fun loadImage(url: String, imageView: ImageView, placeholderResId: Int) {
        // The test ignores case and looks anywhere in the URL, so both "a.GIF" and "a.gif?v=2" are
        // treated as GIFs.
        val isGif = url.contains(".gif", ignoreCase = true)
        ImageLoaderUtils.loadImageWithPlaceholder(
            requireActivity(),
            url,
            imageView,
            placeholderResId,
            isGif
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_otc_premium_section, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        books = view.findViewById(R.id.otc_books)
        story = view.findViewById(R.id.otc_story)
        closeBtn = view.findViewById(R.id.closePlayer)
        // The network status is checked on every click rather than once at setup, so a tile starts
        // working as soon as the connection returns.
        books.setOnClickListener {
            if (NetworkUtils.getNetworkStatus(context) == "ONLINE") {
                val i = Intent(requireActivity(), BookDashboard::class.java)
                startActivity(i)
            } else {
                showToast()
            }
        }
        story.setOnClickListener {
            if (NetworkUtils.getNetworkStatus(context) == "ONLINE") {
                val i = Intent(requireActivity(), StoryActivity::class.java)
                startActivity(i)
            } else {
                showToast()
            }

        }
        // This finishes the whole host activity, not just this fragment.
        closeBtn.setOnClickListener {
            requireActivity().finish()
        }
        youTube = view.findViewById(R.id.otcYouTube)
        youTube.setOnClickListener {
            if (NetworkUtils.getNetworkStatus(context) == "ONLINE") {
                val i = Intent(requireActivity(), YouTubePlayerActivity::class.java)
                startActivity(i)
            } else {
                showToast()
            }
        }
        nearby = view.findViewById(R.id.otcNearby)
        nearby.setOnClickListener {
            if (NetworkUtils.getNetworkStatus(context) == "ONLINE") {
                val i = Intent(requireActivity(), NearbyTemplesActivity::class.java)
                startActivity(i)
            } else {
                showToast()
            }
        }
        auscontainer = view.findViewById(R.id.otcAuspicious)
        auscontainer.setOnClickListener {
            if (NetworkUtils.getNetworkStatus(context) == "ONLINE") {
                val i = Intent(requireActivity(), ShubhadinamActivity::class.java)
                startActivity(i)
            } else {
                showToast()
            }
        }
        // getString, getJSONObject and getJSONArray throw when a key is missing. Any absent
        // required key (tImg, PUserImg with its six fields, rcImg, rImg) therefore abandons the
        // whole block silently and leaves the layout's defaults in place. Only promoAd is
        // optional, read through optJSONObject.
        val imgJson = getStoredJsonFromPreferences("imgAsserts")
        if (imgJson != null) {
            try {
                val titleImg = imgJson.getString("tImg")
                val btnBackImg = imgJson.getJSONObject("PUserImg")
                val bookImg = btnBackImg.getString("bImg")
                val storyImg = btnBackImg.getString("sImg")
                val youtubeImg = btnBackImg.getString("yImg")
                val mapImg = btnBackImg.getString("mapImg")
                val auspImg = btnBackImg.getString("auspImg")
                val fDesc = btnBackImg.getString("fdesc")
                val reviewCountImg = imgJson.getString("rcImg")
                val reviewCategoryImg = imgJson.getJSONArray("rImg")
                val promoObj = imgJson.optJSONObject("promoAd")
                // These lookups run only after every required key has been read, so a missing key
                // leaves all of these fields unassigned.
                omPrimeTag = view.findViewById(R.id.omPrimeTagImg)
                dashBookImg = view.findViewById(R.id.otcDashBook)
                dashStoryImg = view.findViewById(R.id.otcDashStory)
                dashVideoImg = view.findViewById(R.id.otcDashVideo)
                dashNearbyImg = view.findViewById(R.id.otcDashNearby)
                dashAuspImg = view.findViewById(R.id.otcDashAuspicious)
                totalReviewsImg = view.findViewById(R.id.totalRvueTxt)
                userReviewOne = view.findViewById(R.id.user_Review1)
                userReviewTwo = view.findViewById(R.id.user_Review2)
                adImageView = view.findViewById(R.id.promotionalImg)
                // Assign the TextView
                morePremiumFeaturesTxt = view.findViewById(R.id.morePremiumFeatures)

                // Check if fdesc is null or empty
                if (fDesc.isNullOrEmpty()) {
                    // If null or empty, hide the TextView
                    morePremiumFeaturesTxt.visibility = View.GONE
                } else {
                    // Otherwise, show the TextView and set the text
                    morePremiumFeaturesTxt.visibility = View.VISIBLE
                    morePremiumFeaturesTxt.text = fDesc
                }
                // An empty URL skips the load request and sets the bundled blank drawable
                // directly. The same drawable also serves as the placeholder while a real URL is
                // loading.
                if (titleImg != null && titleImg.isNotEmpty()) loadImage(
                    titleImg,
                    omPrimeTag,
                    R.drawable.blank_customtitle
                )
                else omPrimeTag.setImageResource(R.drawable.blank_customtitle)
                if (bookImg != null && bookImg.isNotEmpty()) loadImage(
                    bookImg,
                    dashBookImg,
                    R.drawable.blank_book
                )
                else dashBookImg.setImageResource(R.drawable.blank_book)
                if (storyImg != null && storyImg.isNotEmpty()) loadImage(
                    storyImg,
                    dashStoryImg,
                    R.drawable.blank_story
                )
                else dashStoryImg.setImageResource(R.drawable.blank_story)
                if (youtubeImg != null && youtubeImg.isNotEmpty()) loadImage(
                    youtubeImg,
                    dashVideoImg,
                    R.drawable.blank_video
                )
                else dashVideoImg.setImageResource(R.drawable.blank_video)
                if (mapImg != null && mapImg.isNotEmpty()) loadImage(
                    mapImg,
                    dashNearbyImg,
                    R.drawable.blank_map
                )
                else dashNearbyImg.setImageResource(R.drawable.blank_map)
                if (auspImg != null && auspImg.isNotEmpty()) loadImage(
                    auspImg,
                    dashAuspImg,
                    R.drawable.blank_auspicous
                )
                else dashAuspImg.setImageResource(R.drawable.blank_auspicous)
                if (reviewCountImg != null && reviewCountImg.isNotEmpty()) loadImage(
                    reviewCountImg,
                    totalReviewsImg,
                    R.drawable.blank_reviewcount
                )
                else totalReviewsImg.setImageResource(R.drawable.blank_reviewcount)
                // Remote review images are loaded only when rImg has exactly two entries. With one
                // or three entries, both slots get their blank drawables. Entries are turned into
                // strings with toString, so a non-string element is passed along in its string
                // form.
                if (reviewCategoryImg.length() == 2) {
                    val reviewUrlOne = reviewCategoryImg.get(0).toString()
                    val reviewUrlTwo = reviewCategoryImg.get(1).toString()
                    loadImage(reviewUrlOne, userReviewOne, R.drawable.blank_review1)
                    loadImage(reviewUrlTwo, userReviewTwo, R.drawable.blank_review2)
                } else {
                    userReviewOne.setImageResource(R.drawable.blank_review1)
                    userReviewTwo.setImageResource(R.drawable.blank_review2)
                }
                // An absent promoAd leaves the ad view at its layout visibility. An empty object
                // {} hides it, and anything else shows it.
                if (promoObj != null) {
                    if (promoObj.length() == 0) {
                        adImageView.visibility = View.GONE
                    } else {
                        adImageView.visibility = View.VISIBLE
                        // The image loads before the promo payload is parsed, so a malformed
                        // "promo" still shows the ad image but attaches no click handler. The
                        // failure is only printed.
                        try {
                            val adUrl = promoObj.getString("imgUrl")
                            loadImage(adUrl, adImageView, R.drawable.blank_ad)
                            val promoString = promoObj.getString("promo")
                            // "promo" holds JSON encoded as a string, so it is parsed a second
                            // time. The action is read from header.action, which must contain both
                            // actionType and a data object.
                            val promoJsonObject = JSONObject(promoString)
                            val actionJson = promoJsonObject.getJSONObject("header")
                                .getJSONObject("action")
                            val actionTypeString = actionJson.getString("actionType")
                            // The data object is turned back into a string for PromoFunction. Both
                            // values are captured when the view is created, so each click replays
                            // the same action.
                            val dataJsonString = actionJson.getJSONObject("data").toString()

                            adImageView.setOnClickListener {
                                val promo = PromoFunction()
                                promo.setPromotion(
                                    actionTypeString.toString(),
                                    dataJsonString.toString(), requireContext()
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                // Missing or malformed data is ignored
            }
        }
        // All five flags are read before any visibility changes, so one missing key leaves every
        // tile at its layout visibility. Each flag is uppercased with Locale.ROOT to avoid
        // locale-specific casing. Only an exact "Y" then shows the tile: "y" becomes "Y" and shows
        // it, while "yes" becomes "YES" and hides it.
        val visibilityJson = getStoredJsonFromPreferences("pCtrl")
        if (visibilityJson != null) {
            try {
                val canShowBooks =
                    visibilityJson.getString("canShowBooks").uppercase(Locale.ROOT)
                val canShowStories =
                    visibilityJson.getString("canShowStories").uppercase(Locale.ROOT)
                val canShowVideos =
                    visibilityJson.getString("canShowVideos").uppercase(Locale.ROOT)
                val canShowMap =
                    visibilityJson.getString("canShowMap").uppercase(Locale.ROOT)
                val canShowAus =
                    visibilityJson.getString("canShowAus").uppercase(Locale.ROOT)
                if ("Y" == canShowBooks) {
                    books.visibility = View.VISIBLE
                } else {
                    books.visibility = View.GONE
                }
                if ("Y" == canShowStories) {
                    story.visibility = View.VISIBLE
                } else {
                    story.visibility = View.GONE
                }
                if ("Y" == canShowVideos) {
                    youTube.visibility = View.VISIBLE
                } else {
                    youTube.visibility = View.GONE
                }
                if ("Y" == canShowMap) {
                    nearby.visibility = View.VISIBLE
                } else {
                    nearby.visibility = View.GONE
                }
                if ("Y" == canShowAus) {
                    auscontainer.visibility = View.VISIBLE
                } else {
                    auscontainer.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Missing or malformed data is ignored
            }
        }
    }

    /**
     * This is the shared offline message for every tile handler. It uses requireActivity, so it
     * must be called only while the fragment is attached.
     */
    fun showToast() {
        Toast.makeText(
            requireActivity(),
            resources.getText(R.string.noInternetConnection),
            Toast.LENGTH_SHORT
        ).show()
    }
}
