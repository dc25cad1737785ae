/*
 * Shows a practically endless run of bead images for a mala, each item drawing its bead and thread
 * graphics from the user's default shared preferences. Bead and thread choices are read again on
 * every bind, so preference changes appear on views bound afterwards. The bead count and bounce
 * animation are loaded in onCreateViewHolder, and onBindViewHolder relies on them, which works
 * because RecyclerView creates a holder before binding it. A bound bead bounces unless its
 * position marks the thread item, which stops the animation and shows the thread and its shadow.
 */
package com.dranevia.mala.adapter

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

import com.dranevia.tamilcalendar.R

class MalaImageAdapter(ctx: Context) : RecyclerView.Adapter<MalaImageAdapter.ImageViewHolder?>() {
    private val context: Context
    private val pref: SharedPreferences
    /**
     * Bead count that sets the thread position, reread from "MALA_COUNT" (default 108) whenever a
     * holder is created.
     */
    private var malaCount = 0
    private var bounceAnim: Animation? = null
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val theme_img = pref.getString("THEME_IMAGE", "mala_ruthracham")
        val thread_theme = pref.getString("THREAD_THEME_IMAGE", "mala_yellow_thread")
        // No else branch, so an unrecognised value leaves whatever thread drawable a recycled
        // holder already had.
        when (thread_theme) {
            "mala_blue_thread" -> {
                holder.threadImage.setImageResource(R.drawable.mala_blue_thread)
                holder.threadShadow.setImageResource(R.drawable.mala_blue_thread_shadow)
            }
            "mala_red_thread" -> {
                holder.threadImage.setImageResource(R.drawable.mala_red_thread)
                holder.threadShadow.setImageResource(R.drawable.mala_red_thread_shadow)
            }
            "mala_yellow_thread" -> {
                holder.threadImage.setImageResource(R.drawable.mala_yellow_thread)
                holder.threadShadow.setImageResource(R.drawable.mala_yellow_thread_shadow)
            }
        }
        when (theme_img) {
            "mala_ruthracham" -> holder.rudraImage.setImageResource(R.drawable.mala_ruthracham)
            "mala_karungali" -> holder.rudraImage.setImageResource(R.drawable.mala_karungali)
            "mala_rosewood" -> holder.rudraImage.setImageResource(R.drawable.mala_rosewood)
            "mala_red" -> holder.rudraImage.setImageResource(R.drawable.mala_red)
            "mala_thulasi" -> holder.rudraImage.setImageResource(R.drawable.mala_thulasi)
            "mala_spadigam" -> holder.rudraImage.setImageResource(R.drawable.mala_spadigam)
            "mala_jade" -> holder.rudraImage.setImageResource(R.drawable.mala_jade)
        }
        // Started for every bead, and cleared below only for the thread item.
        holder.rudraImage.startAnimation(bounceAnim)
        // The thread is shown only on the item right after the configured bead count
        if (position == malaCount + 2) {
            holder.rudraImage.clearAnimation()
            holder.threadImage.visibility = View.VISIBLE
            holder.threadShadow.visibility = View.VISIBLE
        } else {
            // Recycled holders may have shown the thread before, so visibility must be reset
            // explicitly here.
            holder.threadImage.visibility = View.GONE
            holder.threadShadow.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.mala_image_adapter_layout, parent, false)
        // Read here rather than in the constructor, so it is refreshed whenever a new holder is
        // inflated.
        malaCount = pref.getInt("MALA_COUNT", 108)
        bounceAnim = AnimationUtils.loadAnimation(context, R.anim.mala_bounce)
        return ImageViewHolder(view)
    }

    // Practically endless list of beads
    override fun getItemCount(): Int {
        // Int.MAX_VALUE keeps the list scrollable for as long as any user will realistically
        // count.
        return Int.MAX_VALUE
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rudraImage: ImageView = itemView.findViewById(R.id.rudra_image)
        val threadImage: ImageView = itemView.findViewById(R.id.thread_img)
        val threadShadow: ImageView = itemView.findViewById(R.id.thread_shadow)

    }

    init {
        context = ctx
        pref = PreferenceManager.getDefaultSharedPreferences(ctx)
    }
}
