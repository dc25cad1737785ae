/*
 * Shows promotion entries stored in AddressDetails objects, one card per list item. bindPromo
 * fills the text fields, shows a badge when pincode equals "Y" in any case, and loads the image
 * from addressLine1 through Glide. It then wires two click handlers, which live in the companion
 * object and receive the adapter to reach its context and preferences. One handler parses
 * addressLine2 as JSON and passes its action type and data to PromoFunction. The other builds a
 * link from a string resource, the saved language and the entry's city, then hands it to
 * CustomTabLauncher.
 */
package app.theme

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
import com.dranevia.mala.R
import com.dranevia.mala.AddressDetails
import com.dranevia.mala.CustomTabLauncher
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.utils.GlideHolder
import org.json.JSONObject
import java.util.ArrayList

class PromoAdapter(
    private val context: Context,
    private val items: ArrayList<AddressDetails>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    class PromoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val imageView: ImageView = view.findViewById(R.id.ivIcon)
        @JvmField val nameView: TextView = view.findViewById(R.id.tvItem)
        @JvmField val priceView: TextView = view.findViewById(R.id.tvDate)
        @JvmField val dateView: TextView = view.findViewById(R.id.tvCode)
        @JvmField val headingView: TextView = view.findViewById(R.id.headingText)
        @JvmField val closeButton: ImageView = view.findViewById(R.id.badge)
        @JvmField val actionLayout: LinearLayout = view.findViewById(R.id.layout_open)
        @JvmField val badgeLayout: LinearLayout = view.findViewById(R.id.badge_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
        val binding = LayoutInflater.from(context).inflate(R.layout.fragment_mypurchase_item, parent, false)
        return PromoViewHolder(binding)
    }

    fun bindPromo(holder: PromoViewHolder, position: Int) {
        val promo = items[position]
        holder.nameView.text = promo.phone
        // The order_id string prefixes both the name and email lines, each with a single space
        // before and after it.
        holder.priceView.text = " " + context.getString(R.string.order_id) + " " + promo.name
        holder.dateView.text = " " + context.getString(R.string.order_id) + " " + promo.email

        // A null pincode throws here through the `!!`, and any value other than "Y" or "y" hides
        // the badge.
        if (promo.pincode!!.equals("Y", ignoreCase = true)) {
            holder.badgeLayout.visibility = View.VISIBLE
        } else {
            holder.badgeLayout.visibility = View.GONE
        }

        // Shows ic_rashi while the addressLine1 image loads, then crops the result to fill the
        // image view.
        GlideHolder.getRequestManagerForContext(context.applicationContext)
            .load(promo.addressLine1)
            .centerCrop()
            .placeholder(R.drawable.ic_rashi)
            .into(holder.imageView)

        holder.closeButton.visibility = View.GONE
        // The listeners capture this position's promo, so they are replaced on every bind and
        // never act on a stale entry.
        holder.closeButton.setOnClickListener { openLink(this, promo, it) }
        holder.actionLayout.setOnClickListener { runPromotion(promo, this, it) }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPromo(holder as PromoViewHolder, position)
    }

    companion object {
        private fun runPromotion(promo: AddressDetails, adapter: PromoAdapter, view: View) {
            // Throws if addressLine2 is null, is not valid JSON, or lacks the string keys
            // "actionType" and "data"; the view argument is not used.
            val data = JSONObject(promo.addressLine2!!)
            val promoFunction = PromoFunction()
            val actionType = data.getString("actionType")
            val actionData = data.getString("data")
            promoFunction.setPromotion(actionType, actionData, adapter.context)
        }

        private fun openLink(adapter: PromoAdapter, promo: AddressDetails, view: View) {
            // Replaces the "[LANG]" marker with the saved "lang" preference (default "en") and
            // appends the city; for example, the template "p/[LANG]/" with lang "ta" and city "42"
            // gives "p/ta/42".
            val url = adapter.context.getString(R.string.promo_url)
                .replace("[LANG]", adapter.preferences.getString("lang", "en")!!) + promo.city!!
            CustomTabLauncher(adapter.context, url)
        }
    }
}
