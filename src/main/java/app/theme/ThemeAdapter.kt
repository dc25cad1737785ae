/*
 * Renders one selection grid, either beads themes, background themes or thread themes, picked once
 * by the viewType string passed in; each item string names a drawable resource. The current choice
 * comes from default SharedPreferences and is turned into a row index, and the row at that index
 * gets a visible selection indicator. Theme and background choices are read when holders are
 * created; the thread choice is read on every bind. Every bind and every click reports an index to
 * the hosting MalaMainDashboard, so the context must be that activity. selectedPosition and
 * selectedView track the single highlighted row, so a click hides the previous indicator before
 * showing the new one.
 */
package app.theme

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.mala.MalaMainDashboard
import com.dranevia.mala.R

/**
 * items supplies one drawable name per row. viewType is matched case-insensitively against
 * "theme", "bg_theme" and "bg_thread" in getItemViewType.
 */
class ThemeAdapter(
    ctx: Context,
    arrayList: ArrayList<String>,
     viewType: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context = ctx
    /**
     * Row type codes returned by getItemViewType and compared in onCreateViewHolder. All rows in
     * one adapter share the same code.
     */
    private  var themeViewType = 0
    private var bgThemeViewType = 1
    private var threadViewType = 2
    private var items = arrayList
    private var viewType = viewType
    /**
     * Index of the highlighted row, shared by all three click handlers. It stays null until a bind
     * or a click marks a row, so the first click always goes through.
     */
    private var  selectedPosition:Int? = null
    /**
     * Indicator view of the highlighted row, hidden when another row is clicked. Only one
     * indicator is tracked at a time.
     */
    private var selectedView: View? = null
    /**
     * Preference-derived indexes, set in onCreateViewHolder and later overwritten by clicks.
     */
    private var selectedTheme = 0
    private var selectedBgTheme = 0

    private var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * Holder for beads-theme rows, with an image, a text label and a selection indicator.
     */
    class ThemeViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private var image:ImageView = itemView.findViewById(R.id.theme_image)
       private var selectionIndicator:View = itemView.findViewById(R.id.selection_indicator)
        private var label:TextView = itemView.findViewById(R.id.theme_label)
        init {
            // The indicator starts hidden; onBindViewHolder shows it only on the selected row.
            selectionIndicator.visibility = View.GONE
        }
        fun getLabel():TextView{
            return label
        }
        fun getSelectionIndicator():View{
            return selectionIndicator
        }
        fun getImage():ImageView{
            return image
        }



    }
    /**
     * Holder for background rows; unlike ThemeViewHolder it has no label.
     */
    class BgViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private var image:ImageView = itemView.findViewById(R.id.bg_image)
        private var selectionIndicator:View = itemView.findViewById(R.id.selection_indicator)
        init {
            selectionIndicator.visibility = View.GONE
        }
        fun getImage():ImageView{
            return image
        }
        fun getSelectionIndicator():View{
            return selectionIndicator
        }
    }
    class ThreadViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private var image:ImageView = itemView.findViewById(R.id.theme_image)
        private var selectionIndicator:View = itemView.findViewById(R.id.selection_indicator)
        init {
            selectionIndicator.visibility = View.GONE
        }
        fun getSelectionIndicator():View{
            return selectionIndicator
        }
        fun getImage():ImageView{
            return image
        }
    }

    override fun getItemCount(): Int {

        return items.size
    }

    /**
     * The result depends only on the constructor string, never on position, so every row in the
     * list has the same type. An unrecognized string makes this throw NullPointerException.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        when {
            viewType.equals("theme", true) -> {
                return themeViewType
            }
            viewType.equals("bg_theme", true) -> {
                return bgThemeViewType
            }
            viewType.equals("bg_thread", true) -> {
                return threadViewType
            }
            else -> throw java.lang.NullPointerException()
        }
    }

    /**
     * Inflates the layout for the row type. For theme and background rows it also refreshes the
     * selected index from preferences each time a holder is created, so later binds highlight the
     * stored choice.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        var view : View
        if (viewType == themeViewType) {
            view = LayoutInflater.from(context).inflate(R.layout.theme_selection_item, parent, false)
            // Names map to indexes that are not in list order, for example "mala_spadigam" gives 2
            // and "mala_rosewood" gives 5. Any unknown name falls back to 0. The index has to
            // match the row order of items and theme_labels.
            val  themeType = preferences.getString("THEME_IMAGE","mala_ruthracham")
            if(themeType != null){
             when(themeType){
                 "mala_ruthracham"->{selectedTheme = 0}
                 "mala_karungali"->{selectedTheme = 1}
                 "mala_rosewood"->{selectedTheme = 5}
                 "mala_red"->{selectedTheme = 6}
                 "mala_thulasi"->{selectedTheme = 3}
                 "mala_spadigam"->{selectedTheme = 2}
                 "mala_jade"->{selectedTheme = 4}
                  else-> {selectedTheme = 0}
             }
            }else {
                selectedTheme = 0
            }
            return ThemeViewHolder(view)
        } else if (viewType == bgThemeViewType) {
            view = LayoutInflater.from(context).inflate(R.layout.bg_selection_item, parent, false)
            // The default "bg_light_blue" matches no case below. A missing preference therefore
            // lands in the else branch and selects 0, the same index as "mala_bg_light_blue".
            val bgThemeType = preferences.getString("BG_THEME_IMAGE","bg_light_blue")
            if (bgThemeType != null) {
                when(bgThemeType){
                    // 0 - light_blue, 1 - light_yellow, 2 - violet, 3 - yellow, 4 - only white background
                    "mala_bg_light_blue" -> {selectedBgTheme = 0}
                    "mala_bg_light_yellow" -> {selectedBgTheme = 1}
                    "mala_bg_violet" -> {selectedBgTheme = 2}
                    "mala_bg_yellow" -> {selectedBgTheme = 3}
                    "mala_white_bg"-> {selectedBgTheme = 4}
                    else->{selectedBgTheme = 0}
                }
            }else {
                selectedBgTheme = 0
            }
            return  BgViewHolder(view)
        }else if(viewType == threadViewType){
            // Thread rows read their selection in onBindViewHolder instead.
            view = LayoutInflater.from(context).inflate(R.layout.thread_selection_item, parent, false)
            return  ThreadViewHolder(view)
        }
        else{
            throw java.lang.NullPointerException("")
        }

    }

    /**
     * Each branch sets the image, indicator and click listener for its holder type, then returns
     * early. The dashboard is told the current index on every bind, not only on clicks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ThemeViewHolder) {
            (context as MalaMainDashboard).beadsPosition(selectedTheme)
            // Labels are indexed by position, so theme_labels needs at least as many entries as
            // items.
            val labels = context.resources.getStringArray(R.array.theme_labels)
                holder.getLabel().text = labels[position]


            // getIdentifier resolves the item string as a drawable name in this package and
            // returns 0 when no such drawable exists.
            val drawable = context.resources.getIdentifier(
                items[position],
                "drawable",
                context.packageName
            )
                holder.getImage().setImageResource(drawable)
            // Example: with THEME_IMAGE set to "mala_spadigam", selectedTheme is 2. Only the row
            // at position 2 shows its indicator and becomes selectedPosition.
            if (position == selectedTheme) {
                holder.getSelectionIndicator().visibility = View.VISIBLE
                selectedPosition = position
                selectedView = holder.getSelectionIndicator()
            } else {
                holder.getSelectionIndicator().visibility = View.GONE
            }
            // The listener captures position at bind time and passes this adapter as the handler's
            // adapter argument.
            holder.getImage().setOnClickListener{
                onThemeClick(this,position,holder,it)
            }
            return
        } else if (holder is BgViewHolder) {
            (context as MalaMainDashboard).bgThemeChooser(selectedBgTheme)
            // The white background item sets no image. Both branches hide the indicator, and the
            // check below may show it again.
            if(items[position].equals("white_bg",true)){
                holder.getSelectionIndicator().visibility = View.GONE
            }else{
                val drawable = context.resources.getIdentifier(
                    items[position],
                    "drawable",
                    context.packageName
                )
                holder.getImage().setImageResource(drawable!!)
                holder.getSelectionIndicator().visibility = View.GONE
            }
            // selectedBgTheme was set from BG_THEME_IMAGE at holder creation or from the last
            // click.
            if(position == selectedBgTheme){
                holder.getSelectionIndicator().visibility = View.VISIBLE
                selectedPosition = position
                selectedView = holder.getSelectionIndicator()
            }
                holder.getImage().setOnClickListener{
                    onBgThemeClick(position,this,holder,it)
                }
            return
        }else if(holder is ThreadViewHolder){
            // Read on every bind, so a rebound row reflects the stored preference rather than the
            // last clicked position. Unknown names map to 0.
            val threadTheme = preferences.getString("THREAD_THEME_IMAGE", "mala_yellow_thread")
            val curThreadPosition = when (threadTheme) {
                "mala_yellow_thread" -> 0 // 0 - yellow 1 - red 2- blue
                "mala_red_thread" -> 1
                "mala_blue_thread" -> 2
                else -> 0
            }
            (context as MalaMainDashboard).threadThemePosition(curThreadPosition)
                val drawable = context.resources.getIdentifier(
                    items[position],
                    "drawable",
                    context.packageName
                )
                holder.getImage().setImageResource(drawable!!)
                if(position == curThreadPosition){
                holder.getSelectionIndicator().visibility = View.VISIBLE
                selectedPosition = position
                selectedView = holder.getSelectionIndicator()
                } else {
                holder.getSelectionIndicator().visibility = View.GONE
                }
                holder.getImage().setOnClickListener{
                    onThreadThemeClick(position,this,holder,it)
                }

            return

        }
    }

    /**
     * Moves the highlight to the tapped row and reports its index to the dashboard through
     * beadsPosition.
     */
    private fun onThemeClick(adapter: ThemeAdapter,position:Int,holder:RecyclerView.ViewHolder,view: View) {

            // selectedTheme is updated before the early return, so it follows the tap even when
            // that row was already highlighted.
            adapter.selectedTheme = position
            if (adapter.selectedPosition != null && adapter.selectedPosition == position) {
                // Clicked the already selected theme, do nothing
                return
            } else {

                // Example: with selectedPosition 2, tapping position 4 hides row 2's indicator and
                // shows row 4's. It then sets selectedPosition to 4 and calls beadsPosition(4).
                adapter.selectedView?.visibility = View.GONE
                adapter.selectedView = null;
                adapter.selectedView = (holder as ThemeViewHolder).getSelectionIndicator()
                holder.getSelectionIndicator().visibility = View.VISIBLE
                adapter.selectedPosition = position
                (adapter.context as MalaMainDashboard).beadsPosition(adapter.selectedTheme)

            }
    }
    /**
     * Same highlight swap for background rows, then calls bgThemeChooser. It also stores the
     * tapped index in selectedBgTheme, so later binds in this adapter keep that row highlighted.
     */
    private fun onBgThemeClick(position:Int,adapter: ThemeAdapter,holder:RecyclerView.ViewHolder,view: View){
        if(adapter.selectedPosition != null && position == adapter.selectedPosition){
            return
        }else{
            adapter.selectedView?.visibility = View.GONE
            adapter.selectedView = null
            adapter.selectedView = (holder as BgViewHolder).getSelectionIndicator()
            adapter.selectedPosition = position
            adapter.selectedBgTheme = position
            holder.getSelectionIndicator().visibility = View.VISIBLE
            (adapter.context as MalaMainDashboard).bgThemeChooser(position)
        }
    }
    /**
     * Same highlight swap for thread rows, reported through threadThemePosition. selectedPosition
     * is the only index updated here, so binds keep using THREAD_THEME_IMAGE.
     */
    private fun onThreadThemeClick(position:Int,adapter: ThemeAdapter,holder:RecyclerView.ViewHolder,view: View){
        if(adapter.selectedPosition != null && position == adapter.selectedPosition){
            return
        }else {
            adapter.selectedView?.visibility = View.GONE
            adapter.selectedView = null
            adapter.selectedView = (holder as ThreadViewHolder).getSelectionIndicator()
            adapter.selectedPosition = position
            holder.getSelectionIndicator().visibility = View.VISIBLE
            (adapter.context as MalaMainDashboard).threadThemePosition(position)
        }
    }
}
