/*
 * Renders a dashboard list of DayDetails entries as title, half-width, full-width, bell/slider and
 * promo cards in a RecyclerView. getItemViewType reads marker strings in each entry's nakshatra
 * and yoga fields to pick a type. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it, choosing the branch by holder class. The constructor reads
 * subscription flags, subtitle texts and the language flag from preferences once, and every bind
 * reuses them together with one shared height setting. Row clicks go to a single listener that
 * holders look up only at click time.
 */
package app.dashboard2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.DayDetails;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter
{

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; slider items
     * have no holder of their own and reuse the bell layout and holder.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_FULL_VIEW = 2;
    private final int TYPE_HALF_VIEW = 1;
    private final int TYPE_BELL = 3;
    private final int TYPE_SLIDER = 4;
    private final int TYPE_PROMO = 5;
    private Context context;
    /**
     * Declared as a wildcard list, but every access casts elements to DayDetails, so each element
     * must be a DayDetails or binding throws ClassCastException.
     */
    private ArrayList<?> items;
    private OnItemClickListener listener;
    /**
     * Zero means each card keeps its layout's own height; any other value is forced onto the card
     * containers through layoutParams.
     */
    private int imageHeight = 0;
    /**
     * True when either the yearly subscription flag or the donation flag was set when the adapter
     * was built; later changes show only in a newly built adapter.
     */
    private boolean isSubscribed;
    /**
     * One instance shared by every bound container; it is created only when imageHeight is nonzero
     * and stays null otherwise, which is why each use first checks imageHeight.
     */
    private LinearLayout.LayoutParams layoutParams;
    private String omastroSubtitle,ommSubtitle;
    private boolean englishView;

    public DashboardAdapter(Context applicationContext, ArrayList<?> items, int imageContainerHeight) {
        this.context = applicationContext;
        this.items = items;
        this.imageHeight = imageContainerHeight;

        // Full width with a fixed height; for example, imageContainerHeight 300 makes every card
        // container 300 px tall.
        if(imageHeight!=0){
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = imageHeight;
        }

        SharedPreferences sharedPref = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed =  sharedPref.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            // The donation flag is consulted only when the yearly flag is false, giving a plain OR
            // of the two.
            isSubscribed =  sharedPref.getBoolean("IS_DONATED", false);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the bundled string resources when the preference was never stored.
        omastroSubtitle = defaultPrefs.getString("OMASTRO_SUBTITLE", context.getResources().getString(R.string.settings_omastro_subtitle_de));
        ommSubtitle = defaultPrefs.getString("OMM_SUBTITLE", context.getResources().getString(R.string.settings_omm_subtitle_de));
        englishView = defaultPrefs.getBoolean("ENGLISH_VIEW",false);
    }


    @Override
    public int getItemCount() {
        // A null list is shown as an empty dashboard rather than failing.
        return  items == null ? 0 : items.size();
    }


    /**
     * Holder for FULL_VIEW cards; subtitleSize keeps the inflated text size so a recycled holder
     * can be restored after the SUBSCRIPTION case changed it.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image, badge;
        private final TextView title, subtitle;
        private final LinearLayout container;
        private final float subtitleSize;

        CardViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.nav_img_title);
            subtitle = view.findViewById(R.id.nav_img_subtitle);
            // getTextSize reports pixels, which is why the restore in onBindViewHolder passes
            // COMPLEX_UNIT_PX.
            subtitleSize = subtitle.getTextSize();
            badge = view.findViewById(R.id.nav_festival_list);
            image = view.findViewById(R.id.nav_img_banner_fullview);
            container = view.findViewById(R.id.main_container);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This holder passes the position without filtering -1, so the listener may receive
            // RecyclerView.NO_POSITION from a full-view card.
            if (listener != null) {
                try
                {
                    // Any exception thrown by the listener is printed and swallowed, so a failing
                    // handler does not crash the list.
                    listener.onItemClick(view,getAbsoluteAdapterPosition());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holder for HALF_VIEW cards, which is also the fallback layout for entries with no recognised
     * marker.
     */
    private class HalfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image, badge;
        private final TextView title, subtitle;
        private final LinearLayout container;

        HalfViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.nav_img_title);
            subtitle = view.findViewById(R.id.nav_img_subtitle);
            badge = view.findViewById(R.id.nav_festival_list);
            image = view.findViewById(R.id.nav_img_banner_fullview);
            container = view.findViewById(R.id.main_container);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                // -1 is RecyclerView.NO_POSITION, seen when the row is being removed or not yet
                // laid out; such clicks are dropped.
                if(listener!=null && getAbsoluteAdapterPosition() != -1)
                {
                    try {
                        listener.onItemClick(view,getAbsoluteAdapterPosition());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Section header row; it registers no click handler, so headers never reach the listener.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;

        TitleViewHolder(final View view)
        {
            super(view);
            title = view.findViewById(R.id.nav_day_title);
        }
    }

    /**
     * Serves both BELL and SLIDER entries; onBindViewHolder tells them apart by re-reading the
     * nakshatra.
     */
    private class BellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView title;
        private final TextView subtitle;
        private final ImageView badge;
        private final ImageView image;
        private final LinearLayout container;

        BellViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.nav_img_title);
            subtitle = view.findViewById(R.id.nav_img_subtitle);
            badge = view.findViewById(R.id.nav_festival_list);
            image = view.findViewById(R.id.nav_img_banner_fullview);
            container = view.findViewById(R.id.main_container);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if(listener!=null)
            {
                try {
                    listener.onItemClick(view,getAbsoluteAdapterPosition());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the whole item view is wired to the listener here; the button's visibility is set at
     * bind time and it gets no handler of its own.
     */
    private class PromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView title;
        private final ImageView image;
        private final TextView button;

        PromoViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.nav_img_title);
            image = view.findViewById(R.id.nav_img_banner_fullview);
            button = view.findViewById(R.id.promoButton);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                if(listener!=null && getAbsoluteAdapterPosition() != -1)
                {
                    try {
                        listener.onItemClick(view,getAbsoluteAdapterPosition());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Nakshatra markers are tested before yoga markers, so an entry with nakshatra "bell" and
        // yoga "TITLE" becomes TYPE_BELL. Matching ignores case, and a null nakshatra or yoga
        // throws.
        if (((DayDetails)items.get(position)).getNakshatra().equalsIgnoreCase("BELL")) {
            return TYPE_BELL;
        } else if (((DayDetails)items.get(position)).getNakshatra().equalsIgnoreCase("SLIDER")) {
            return TYPE_SLIDER;
        } else if (((DayDetails)items.get(position)).getYoga().equalsIgnoreCase("TITLE")) {
            return TYPE_TITLE;
        } else if (((DayDetails)items.get(position)).getYoga().equalsIgnoreCase("HALFVIEW")) {
            return TYPE_HALF_VIEW;
        } else if (((DayDetails)items.get(position)).getYoga().equalsIgnoreCase("FULLVIEW")) {
            return TYPE_FULL_VIEW;
        } else if (((DayDetails)items.get(position)).getYoga().equalsIgnoreCase("PROMO")) {
            return TYPE_PROMO;
        }
        // An entry whose yoga matches none of the markers, for example an empty string, is shown
        // as a half-width card.
        return TYPE_HALF_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Dispatch is on holder class, not view type, so slider entries bind through the bell
        // branch.
        if (holder instanceof TitleViewHolder)
        {
            TitleViewHolder itemViewHolder = (TitleViewHolder) holder;
            DayDetails eachDay = (DayDetails) items.get(position);
            itemViewHolder.title.setText(eachDay.getEnglishName());
        } else if (holder instanceof PromoViewHolder)
        {
            PromoViewHolder itemViewHolder = (PromoViewHolder) holder;
            DayDetails eachDay = (DayDetails) items.get(position);
            itemViewHolder.title.setText(eachDay.getEnglishName());
            // Unlike the other cards, the festival field is handed to the image loader as is
            // rather than turned into an asset path, with the hasFestival flag passed as the last
            // argument.
            ImageLoaderUtils.loadImage(context, eachDay.getFestival(), itemViewHolder.image, eachDay.getHasFestival());
            // The holiday flag decides whether the promo button is shown.
            itemViewHolder.button.setVisibility(eachDay.getHoliday() ? View.VISIBLE:View.GONE);
        }
        else if (holder instanceof BellViewHolder)
        {
            DayDetails eachDay = (DayDetails) items.get(position);
            BellViewHolder itemViewHolder = (BellViewHolder) holder;

            itemViewHolder.title.setText(eachDay.getEnglishName());
            // Visibility is set in both branches because holders are recycled; a blank or
            // whitespace-only Tamil name hides the subtitle.
            if (eachDay.getTamilName().trim().isEmpty()) {
                itemViewHolder.subtitle.setVisibility(View.GONE);
            } else {
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                itemViewHolder.subtitle.setText(eachDay.getTamilName());
            }
            ImageLoaderUtils.loadImage(context, "file:///android_asset/dash/" + eachDay.getFestival() + ".png", itemViewHolder.image, false);
            
            // A tithi of "Y" in any letter case shows the badge; anything else hides it.
            if (eachDay.getTithi().equalsIgnoreCase("Y")) {
                itemViewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.badge.setVisibility(View.GONE);
            }
            if(imageHeight!=0){
                itemViewHolder.container.setLayoutParams(layoutParams);
            }

            // Only bell entries ask the screen to reset the bell animation; the context must then
            // be a TamilDailyCalendar, or the cast throws.
            if(((DayDetails) items.get(position)).getNakshatra().equalsIgnoreCase("BELL"))
            {
                ((TamilDailyCalendar) context).resetBellAnimation(itemViewHolder.image);
            }

        }
        else if (holder instanceof CardViewHolder)
        {
            DayDetails eachDay = (DayDetails) items.get(position);
            CardViewHolder itemViewHolder = (CardViewHolder) holder;

            // Matrimony
            if (eachDay.getNakshatra().equalsIgnoreCase("MATRIMONY")) {
                itemViewHolder.title.setText(eachDay.getEnglishName());
                itemViewHolder.subtitle.setText(ommSubtitle);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                if (eachDay.getTithi().equalsIgnoreCase("Y")) {
                    itemViewHolder.badge.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.badge.setVisibility(View.GONE);
                }
                ImageLoaderUtils.loadImage(context, "file:///android_asset/dash/" + eachDay.getFestival() + ".png", itemViewHolder.image, false);

            }
            // Subscription
            else if (eachDay.getNakshatra().equalsIgnoreCase("SUBSCRIPTION") && isSubscribed) {
                // The title comes from one of two string resources chosen by the englishView
                // preference, ignoring the entry's own name.
                itemViewHolder.title.setText(englishView ? R.string.tamil_daily_premium:R.string.premium_member);
                itemViewHolder.subtitle.setVisibility(View.GONE);
                ImageLoaderUtils.loadImage(context, "file:///android_asset/dash/dash_premium.png", itemViewHolder.image, false);

                if (eachDay.getTithi().equalsIgnoreCase("Y")) {
                    itemViewHolder.badge.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.badge.setVisibility(View.GONE);
                }
            }

            else {
                itemViewHolder.title.setText(eachDay.getEnglishName());
                if (eachDay.getTamilName().trim().isEmpty()) {
                    itemViewHolder.subtitle.setVisibility(View.GONE);
                } else {
                    // The one-argument setTextSize uses sp, so the Tamil subscription subtitle
                    // becomes 15sp; every other row restores the saved pixel size so a recycled
                    // holder does not keep the smaller text.
                    if(!englishView && eachDay.getNakshatra().equalsIgnoreCase("SUBSCRIPTION"))
                        itemViewHolder.subtitle.setTextSize(15f);
                    else
                        itemViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemViewHolder.subtitleSize);
                    itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                    // OMASTRO entries show the stored subtitle instead of the Tamil name, but only
                    // when the Tamil name is non-blank; otherwise the subtitle stays hidden.
                    if(eachDay.getNakshatra().equalsIgnoreCase("OMASTRO"))
                    {
                        itemViewHolder.subtitle.setText(omastroSubtitle);
                    }else{
                        itemViewHolder.subtitle.setText(eachDay.getTamilName());
                    }

                }
                ImageLoaderUtils.loadImage(context, "file:///android_asset/dash/" + eachDay.getFestival() + ".png", itemViewHolder.image, false);

                if (eachDay.getTithi().equalsIgnoreCase("Y")) {
                    itemViewHolder.badge.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.badge.setVisibility(View.GONE);
                }
            }
            // Applied after all three branches so every full-view card shares the same fixed
            // height.
            if(imageHeight!=0){
                itemViewHolder.container.setLayoutParams(layoutParams);
            }

        }

        else if (holder instanceof HalfViewHolder) {

            DayDetails eachDay = (DayDetails) items.get(position);
            HalfViewHolder itemViewHolder = (HalfViewHolder) holder;

            itemViewHolder.title.setText(eachDay.getEnglishName());
            if (eachDay.getTamilName().trim().isEmpty()) {
                itemViewHolder.subtitle.setVisibility(View.GONE);
            } else {
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                itemViewHolder.subtitle.setText(eachDay.getTamilName());
            }
            ImageLoaderUtils.loadImage(context, "file:///android_asset/dash/" + eachDay.getFestival() + ".png", itemViewHolder.image, false);

            if (eachDay.getTithi().equalsIgnoreCase("Y")) {
                itemViewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.badge.setVisibility(View.GONE);
            }
            if(imageHeight!=0){
                itemViewHolder.container.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Bell and slider share one layout and holder class.
        if (viewType == TYPE_BELL || viewType == TYPE_SLIDER)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.single_eachday, parent, false);
            return new BellViewHolder(itemView);
        } else if (viewType == TYPE_FULL_VIEW)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.single_eachday_fullview, parent, false);
            return new CardViewHolder(itemView);
        } else if (viewType == TYPE_HALF_VIEW)
        {

            View itemView = LayoutInflater.from(context).inflate(R.layout.single_eachday_halfview, parent, false);
            return new HalfViewHolder(itemView);
        }
        else if (viewType == TYPE_TITLE)
        {
            // Inflated without a parent, so the root's layout_ attributes are not applied and
            // RecyclerView supplies default layout params.
            View itemView = LayoutInflater.from(context).inflate(R.layout.nav_title_layout, null);
            return new TitleViewHolder(itemView);
        }
        else if (viewType == TYPE_PROMO)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.single_eachday_promo, parent, false);
            return new PromoViewHolder(itemView);
        }
        return null;
    }

    /**
     * Holders read the field when clicked, so a listener set or replaced after rows exist takes
     * effect at once; null turns clicks off.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked item view and its absolute adapter position.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
