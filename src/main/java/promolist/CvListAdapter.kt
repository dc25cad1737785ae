/*
 * Shows promo items in a RecyclerView. Each row loads the item's image with Glide, as an animated
 * GIF when the item's isAnimate flag says so, and sets the description text. A tap on the card
 * parses the item's promoAction JSON and passes its action type and data to PromoFunction.
 * onCreateViewHolder inflates the row layout, onBindViewHolder hands each row to bindItem, and the
 * list size gives the item count.
 */
package promolist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.CvListData
import com.bumptech.glide.Glide
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.JsonDataMerger
import org.json.JSONObject

class CvListAdapter(private var cvList: ArrayList<CvListData>) :
    RecyclerView.Adapter<CvListAdapter.CvViewHolder>() {

    fun bindItem(holder: CvViewHolder, position: Int) {
        val items = cvList[position]
        // Compared with ignoreCase true, so "y" also selects the GIF path. Any other value loads a
        // still image. Both paths show the same placeholder while loading.
        if (items.isAnimate.equals("Y", true)) {
            Glide.with(holder.itemView.context)
                .asGif()
                .load(items.img)
                .centerCrop()
                .placeholder(ContextCompat.getDrawable(holder.itemView.context, R.drawable.shiva))
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context)
                .load(items.img)
                .centerCrop()
                .placeholder(ContextCompat.getDrawable(holder.itemView.context, R.drawable.shiva))
                .into(holder.imageView)
        }

        holder.textView.text = items.cvDesc
        // The listener captures this row's item, so when a recycled holder is bound again, the new
        // listener acts on the new item.
        holder.cardView.setOnClickListener {
            // An empty action makes the tap do nothing. Otherwise the string must be JSON with
            // actionType and a data object, or the org.json getters throw.
            if (items.promoAction.isNotEmpty()) {
                val jsonObject = JSONObject(items.promoAction)
                val actionType = jsonObject.getString("actionType")
                val data = jsonObject.getJSONObject("data")
                if (jsonObject.has("appendData")) {
                    val appDataObj = jsonObject.getJSONObject("appendData")
                    // The whole object is merged with the tm object from appendData, and
                    // actionType and data are read again from the result. This means the merged
                    // data is sent, not the data parsed above.
                    val finalJsonStr = JsonDataMerger.mergeIntoData(jsonObject.toString(), appDataObj.getJSONObject("tm"))
                    val finalJsonData = JSONObject(finalJsonStr)
                    PromoFunction().setPromotion(
                        finalJsonData.getString("actionType"),
                        finalJsonData.getString("data"),
                        holder.itemView.context)
                }else{
                    PromoFunction().setPromotion(actionType, data.toString(), holder.itemView.context)
                }
            }
        }
    }

    /**
     * Looks up the row's three views once per inflated row, so binding does not search the layout
     * again.
     */
    class CvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image_view)
        val textView: TextView = itemView.findViewById(R.id.text_view)
        val cardView: CardView = itemView.findViewById(R.id.card_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CvViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cv_list_view, parent, false)
        return CvViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cvList.size
    }

    override fun onBindViewHolder(holder: CvViewHolder, position: Int) {
        bindItem(holder, position)
    }

}
