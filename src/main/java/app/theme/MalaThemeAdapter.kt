/*
 * Supplies an effectively endless strip of bead views to a RecyclerView, choosing each bead and
 * thread picture from strings saved in the default shared preferences. onCreateViewHolder reads
 * the bead count and loads the spin animation into fields that bindItem later reads, so binding
 * depends on a holder having been created first. Each bound bead starts spinning except the one at
 * position malaCount + 2, which stops and shows its left and right thread images.
 */
package app.theme

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.mala.R

class MalaThemeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Shared by every bound bead and reloaded each time a holder is created; it stays null until
     * the first holder exists.
     */
    private var startAnimation: Animation? = null
    /**
     * Read from "MALA_COUNT" (default 108) on each holder creation, so a changed setting reaches
     * binding only after a new holder is made.
     */
    private var malaCount: Int = 0

    class MalaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val ivBead: ImageView = view.findViewById(R.id.ivIcon)
        @JvmField val ivLeftThread: ImageView = view.findViewById(R.id.ivLeftThread)
        @JvmField val ivRightThread: ImageView = view.findViewById(R.id.ivRightThread)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MalaViewHolder {
        val binding = LayoutInflater.from(context).inflate(R.layout.rv_bead, parent, false)
        malaCount = preferences.getInt("MALA_COUNT", 108)
        startAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_hi_speed)
        return MalaViewHolder(binding)
    }

    fun bindItem(holder: MalaViewHolder, position: Int) {
        val theme = preferences.getString("THEME_IMAGE", "mala_ruthracham")
        val thread = preferences.getString("THREAD_THEME_IMAGE", "mala_yellow_thread")

        // A thread value matching no branch sets no images, so a recycled holder keeps the thread
        // pictures it had before.
        when (thread) {
            "mala_yellow_thread" -> {
                holder.ivLeftThread.setImageResource(R.drawable.mala_yellow_left_thread)
                holder.ivRightThread.setImageResource(R.drawable.mala_yellow_right_thread)
            }
            "mala_red_thread" -> {
                holder.ivLeftThread.setImageResource(R.drawable.mala_red_left_thread)
                holder.ivRightThread.setImageResource(R.drawable.mala_red_right_thread)
            }
            "mala_blue_thread" -> {
                holder.ivLeftThread.setImageResource(R.drawable.mala_blue_left_thread)
                holder.ivRightThread.setImageResource(R.drawable.mala_blue_right_thread)
            }
        }

        // As with threads, an unknown bead name leaves the recycled holder's previous bead picture
        // in place.
        when (theme) {
            "mala_ruthracham" -> holder.ivBead.setImageResource(R.drawable.mala_ruthracham)
            "mala_karungali" -> holder.ivBead.setImageResource(R.drawable.mala_karungali)
            "mala_rosewood" -> holder.ivBead.setImageResource(R.drawable.mala_rosewood)
            "mala_red" -> holder.ivBead.setImageResource(R.drawable.mala_red)
            "mala_thulasi" -> holder.ivBead.setImageResource(R.drawable.mala_thulasi)
            "mala_spadigam" -> holder.ivBead.setImageResource(R.drawable.mala_spadigam)
            "mala_jade" -> holder.ivBead.setImageResource(R.drawable.mala_jade)
        }

        holder.ivBead.startAnimation(startAnimation)

        // The bead right after the last counted one stops spinning and shows the thread ends
        if (position == 2 + malaCount) {
            holder.ivBead.clearAnimation()
            holder.ivLeftThread.visibility = View.VISIBLE
            holder.ivRightThread.visibility = View.VISIBLE
        } else {
            holder.ivLeftThread.visibility = View.GONE
            holder.ivRightThread.visibility = View.GONE
        }
    }

    // Effectively endless list of beads
    override fun getItemCount(): Int = Int.MAX_VALUE

    /**
     * The cast holds because onCreateViewHolder only ever makes MalaViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as MalaViewHolder, position)
    }
}
