/*
 * Shows a list of drawable names as a picker for mala beads, background themes or thread colours,
 * and puts a highlight box on the chosen entry. The constructor's viewType string sets one holder
 * kind for the whole adapter. For that kind, onCreateViewHolder inflates the matching layout, and
 * for beads and backgrounds it sets the selected index from default shared preferences.
 * onBindViewHolder loads each drawable by name and shows or hides the box. A click moves the box
 * by hiding the view kept in prevSelectItemView, then reports the new index to the hosting
 * MalaMainDashboard, so the context passed in must be that activity.
 */
package com.dranevia.mala.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.mala.MalaMainDashboard
import com.dranevia.tamilcalendar.R

/**
 * arrayList holds drawable resource names that are looked up by name; its order gives the
 * positions that every selected index refers to.
 */
class MalaThemeAdapter(
    ctx: Context, arrayList: ArrayList<String>,
    viewType: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = ctx
    private val themeList = arrayList
    private val type = viewType

    /**
     * Preferences are only read here, to find the stored bead, background and thread choices.
     */
    private val pref = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * getItemViewType returns these codes and onCreateViewHolder compares against them, so they
     * must stay distinct.
     */
    private var VIEW_TYPE_THEME = 0
    private var VIEW_TYPE_BG_THEME = 1
    private var VIEW_TYPE_THREAD_THEME = 2

    /**
     * SELECTED_THEME indexes the background list and SELECTED_BEAD the bead list. Both start at 0,
     * are set from preferences when a holder is created, and then change on clicks.
     */
    private var SELECTED_THEME = 0
    private var SELECTED_BEAD = 0

    /**
     * These hold the last highlighted position and its select box, so a click can hide the old box
     * without a rebind. Whichever holder kind this adapter uses shares them, and the view stays
     * null until a bound row is selected.
     */
    private var prevSelectItemPosition: Int? = null
    private var prevSelectItemView: View? = null

    override fun getItemCount() = themeList.size

    /**
     * Every position gets the same code, chosen from type ignoring case; for example "BG_THEME"
     * gives 1. Any other string throws NullPointerException before a holder is created.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        return when {
            type.equals("theme", true) -> VIEW_TYPE_THEME
            type.equals("bg_theme", true) -> VIEW_TYPE_BG_THEME
            type.equals("bg_thread", true) -> VIEW_TYPE_THREAD_THEME
            else -> throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The current bead index goes to the dashboard on every bind, even before any click.
        if (holder is BeadViewHolder) {

            (context as MalaMainDashboard).beadsPosition(SELECTED_BEAD)

            // The name array uses the same positions as themeList, so it needs at least as many
            // entries, or indexing throws ArrayIndexOutOfBoundsException.
            val names = context.resources.getStringArray(R.array.mala_beads_array)
            holder.beadName.text = names[position]

            val imageName = themeList[position]
            // getIdentifier returns 0 when no drawable has that name in this package.
            val resID = context.resources.getIdentifier(imageName, "drawable", context.packageName)
            holder.themeImage.setImageResource(resID)

            // When the selected row is rebound, it registers itself again as the previous
            // selection, so the remembered box is the one now on screen.
            if (position == SELECTED_BEAD) {
                holder.selectBox.visibility = View.VISIBLE
                prevSelectItemPosition = position
                prevSelectItemView = holder.selectBox
            } else {
                holder.selectBox.visibility = View.GONE
            }

            holder.themeImage.setOnClickListener {

                SELECTED_BEAD = position

                // SELECTED_BEAD is set before this check, so clicking the current bead changes
                // nothing else. Otherwise the old box is hidden, this row's box is shown and the
                // dashboard is told.
                if (prevSelectItemPosition == null || prevSelectItemPosition != position) {
                    // The previously selected bead may never have been bound (off-screen)
                    prevSelectItemView?.visibility = View.GONE
                    prevSelectItemView = null
                    prevSelectItemView = holder.selectBox
                    holder.selectBox.visibility = View.VISIBLE
                    prevSelectItemPosition = position

                    (context as MalaMainDashboard).beadsPosition(SELECTED_BEAD)
                }

            }

        } else if (holder is BgThemeViewHolder) {

            (context as MalaMainDashboard).bgThemeChooser(SELECTED_THEME)

            // The white_bg entry, matched ignoring case, loads no drawable. Both branches start
            // with the box hidden, and the position check below decides whether it shows.
            if (themeList[position].equals("white_bg", true)) {
                holder.selectBox.visibility = View.GONE
            } else {
                val imageName = themeList[position]
                val resID = context.resources.getIdentifier(imageName, "drawable", context.packageName)
                holder.bgThemeImage.setImageResource(resID)
                holder.selectBox.visibility = View.GONE
            }

            if (position == SELECTED_THEME) {
                holder.selectBox.visibility = View.VISIBLE
                prevSelectItemPosition = position
                prevSelectItemView = holder.selectBox
            }

            holder.bgThemeImage.setOnClickListener {

                // The empty branch makes a click on the current selection do nothing.
                if (prevSelectItemPosition != null && position == prevSelectItemPosition) {
                } else {

                    if (prevSelectItemView != null) {
                        prevSelectItemView!!.visibility = View.GONE
                        prevSelectItemView = null
                    }

                    prevSelectItemView = holder.selectBox
                    prevSelectItemPosition = position

                    SELECTED_THEME = position

                    holder.selectBox.visibility = View.VISIBLE
                    (context as MalaMainDashboard).bgThemeChooser(position)
                }

            }

        } else if (holder is ThreadThemeViewHolder) {

            // The thread selection is not kept in a field. Each bind reads THREAD_THEME_IMAGE and
            // maps it to an index; for example "mala_red_thread" gives 1, and an unknown value
            // gives 0.
            val THREAD_THEME_IMAGE =
                pref.getString("THREAD_THEME_IMAGE", "mala_yellow_thread")

            val SELECETED_THREAD_POSITON = when (THREAD_THEME_IMAGE) {

                "mala_yellow_thread" -> 0
                "mala_red_thread" -> 1
                "mala_blue_thread" -> 2
                else -> 0

            }

            (context as MalaMainDashboard).threadThemePosition(SELECETED_THREAD_POSITON!!)

            val imageName = themeList[position]
            val resID = context.resources.getIdentifier(imageName, "drawable", context.packageName)
            holder.themeImage.setImageResource(resID)

            if (position == SELECETED_THREAD_POSITON) {
                holder.selectBox.visibility = View.VISIBLE
                prevSelectItemPosition = position
                prevSelectItemView = holder.selectBox
            } else {
                holder.selectBox.visibility = View.GONE
            }

            holder.themeImage.setOnClickListener {

                // The same no-op rule applies as for backgrounds. The clicked index goes only to
                // the dashboard and prevSelectItemPosition, and the next bind takes the selection
                // from the preference again.
                if (prevSelectItemPosition != null && position == prevSelectItemPosition) {
                } else {

                    if (prevSelectItemView != null) {
                        prevSelectItemView!!.visibility = View.GONE
                    }

                    prevSelectItemView = holder.selectBox
                    prevSelectItemPosition = position

                    holder.selectBox.visibility = View.VISIBLE
                    (context as MalaMainDashboard).threadThemePosition(position)

                }

            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == VIEW_TYPE_THEME) {

            val view = LayoutInflater.from(context)
                .inflate(R.layout.mala_theme_adapter_layout, parent, false)

            // Maps the stored bead drawable name to its list index. Here thulasi is 3 and spadigam
            // is 2, so this order must match both themeList and mala_beads_array. An unknown name
            // selects index 0.
            val THEME_IMAGE =
                pref.getString("THEME_IMAGE", "mala_ruthracham")

            when (THEME_IMAGE) {

                "mala_ruthracham" -> {
                    SELECTED_BEAD = 0
                }
                "mala_karungali" -> {
                    SELECTED_BEAD = 1
                }
                "mala_thulasi" -> {
                    SELECTED_BEAD = 3
                }
                "mala_spadigam" ->{
                    SELECTED_BEAD = 2
                }
                "mala_jade" -> {
                    SELECTED_BEAD = 4
                }
                "mala_rosewood" -> {
                    SELECTED_BEAD = 5
                }
                "mala_red" -> {
                    SELECTED_BEAD = 6
                }
                else -> {
                    SELECTED_BEAD = 0
                }

            }

            return BeadViewHolder(view)

        } else if (viewType == VIEW_TYPE_BG_THEME) {

            val view = LayoutInflater.from(context)
                .inflate(R.layout.mala_bg_theme_adapter_layout, parent, false)

            // Maps the stored background name to its index in themeList. A missing key returns the
            // default "bg_light_blue", which matches no case here and so falls to index 0.
            val BG_THEME = pref.getString("BG_THEME_IMAGE", "bg_light_blue")

            when (BG_THEME) {

                "mala_bg_light_blue" -> {
                    SELECTED_THEME = 0
                }
                "mala_bg_light_yellow" -> {
                    SELECTED_THEME = 1
                }
                "mala_bg_violet" -> {
                    SELECTED_THEME = 2
                }
                "mala_bg_yellow" -> {
                    SELECTED_THEME = 3
                }
                "mala_white_bg" -> {
                    SELECTED_THEME = 4
                }
                else -> {
                    SELECTED_THEME = 0
                }

            }

            return BgThemeViewHolder(view)

        } else if (viewType == VIEW_TYPE_THREAD_THEME) {

            val view = LayoutInflater.from(context)
                .inflate(R.layout.mala_thread_theme_adapter, parent, false)

            // Thread holders read their selection from preferences at bind time, not here.
            return ThreadThemeViewHolder(view)

        } else {
            // Reached only for a view type code other than the three above.
            throw NullPointerException()
        }

    }

    /**
     * Each holder starts with its select box hidden, and binding decides whether it shows.
     */
    class BeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val themeImage: ImageView = view.findViewById(R.id.theme_image)
        val selectBox: View = view.findViewById(R.id.select_box)
        val beadName: TextView = view.findViewById(R.id.bead_name)

        init {
            selectBox.visibility = View.GONE
        }

    }

    /**
     * The view must contain bg_theme_image and select_box.
     */
    class BgThemeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val bgThemeImage: ImageView = view.findViewById(R.id.bg_theme_image)
        val selectBox: View = view.findViewById(R.id.select_box)

        init {
            selectBox.visibility = View.GONE
        }

    }

    /**
     * Thread rows reuse the theme_image and select_box ids from the bead layout, but in their own
     * layout.
     */
    class ThreadThemeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val themeImage: ImageView = view.findViewById(R.id.theme_image)
        val selectBox: View = view.findViewById(R.id.select_box)

        init {
            selectBox.visibility = View.GONE
        }

    }

}
