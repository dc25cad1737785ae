/*
 * Lists related bead items from a caller-supplied list, showing each one's title, two prices, and
 * an image loaded with Glide. Tapping a row parses the item's promoData as JSON and passes its
 * actionType and data to PromoFunction.setPromotion. The info button builds a Wikipedia URL from a
 * string resource, the "lang" preference and the item's wikiPath, then opens it with
 * CustomTabOpener. Preferences are loaded once at construction and read when the info button is
 * clicked.
 */
package com.dranevia.mala.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.dranevia.mala.RudraItem
import com.dranevia.mala.CustomTabOpener
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.bumptech.glide.Glide

import org.json.JSONObject

class MalaRelatedRudraAdapter(private val context: Context,
                              private val relatedRudraList: ArrayList<RudraItem>) : RecyclerView.Adapter<MalaRelatedRudraAdapter.RelatedRudraViewHolder?>() {
    /**
     * Set in init from the default shared preferences, so the !! in the info listener does not
     * throw.
     */
    var pref: SharedPreferences?

    class RelatedRudraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rudraImage: ImageView = itemView.findViewById(R.id.rudra_image)
        val titleText: TextView = itemView.findViewById(R.id.title_text)
        val originalPrice: TextView = itemView.findViewById(R.id.original_price)
        val offerPrice: TextView = itemView.findViewById(R.id.offer_price)
        private val buyNow: TextView = itemView.findViewById(R.id.buynow)
        val infoButton: ImageView = itemView.findViewById(R.id.info_btn)
        val rudraLayout: LinearLayout = itemView.findViewById(R.id.rudra_layout)
        val priceLayout: LinearLayout = itemView.findViewById(R.id.price_layout)
    }

    override fun onBindViewHolder(holder: RelatedRudraViewHolder, position: Int) {
        val rudraItem = relatedRudraList[position]
        holder.titleText.text = rudraItem.title
        // The raw string starts with a space, so text reads " <symbol> <price>".
        holder.originalPrice.text = """ ${context.getString(R.string.price_symbol)} ${rudraItem.originalPrice}"""
        holder.offerPrice.text = """ ${context.getString(R.string.price_symbol)} ${rudraItem.offerPrice}"""
        // Throws NullPointerException if showPrice is null; only "Y" in any case shows prices,
        // every other value hides them.
        val showPrice = rudraItem.showPrice!!
        if (showPrice.equals("Y", ignoreCase = true)) holder.priceLayout.visibility = View.VISIBLE else holder.priceLayout.visibility = View.GONE
        // The application context ties the Glide request to the app's lifetime rather than to an
        // activity's.
        Glide.with(context.getApplicationContext()).load(rudraItem.imageUrl).centerCrop()
                .placeholder(R.drawable.otc_content_image_placeholder).into(holder.rudraImage)
        // Hidden on every bind, although the click listener below is still attached.
        holder.infoButton.setVisibility(View.GONE)
        holder.infoButton.setOnClickListener {
            // "[LANG]" in the resource URL is replaced with the "lang" preference (default "en"),
            // then wikiPath is appended.
            var url = context.getString(R.string.wikipedia_url)
            var language = pref!!.getString("lang", "en")
            url = url.replace("[LANG]", language!!)
            url += rudraItem.wikiPath!!
            CustomTabOpener(context, url)
        }
        holder.rudraLayout.setOnClickListener {
            // promoData must be a JSON object with string fields "actionType" and "data";
            // getString throws JSONException if either is missing.
            val urlData = rudraItem.promoData!!
            val promoJson = JSONObject(urlData)
            val promoFunction = PromoFunction()
            val actionType = promoJson.getString("actionType")
            val data = promoJson.getString("data")
            promoFunction.setPromotion(actionType, data, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedRudraViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.mala_rudra_related_content, parent, false)
        return RelatedRudraViewHolder(view)
    }

    override fun getItemCount(): Int {
        return relatedRudraList.size
    }

    init {
        pref = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
