/*
 * Builds the classic dashboard grid from a list of DashboardItem entries, choosing for each item a
 * header, half-width, full-width, bell or promo cell from its type and view style. The constructor
 * reads premium status from a private preferences file, and the subtitle texts and the
 * English-view flag from default preferences. It reads them once, so later preference changes
 * appear only in a new adapter. Binding fills in titles, subtitles, new labels and images, most of
 * them loaded from the dash asset folder by image name, and can force every cell container to a
 * fixed height. Taps on cells are passed, with their adapter position, to the single listener
 * registered through AdpaterOnItemClickListener.
 */
package com.dranevia.tamilcalendar.olddashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.tamilcalendar.DashboardItem;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class ClassicDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DashboardItem> dashboardArrayList;

    private Context ctx;
    /**
     * Fixed cell height in pixels; 0 leaves each cell at the height its layout defines.
     */
    private int itemHeight;
    private boolean appView;
    /**
     * A single LayoutParams instance, created only when itemHeight is non-zero, and set on the
     * containers of every bell, half-width and full-width cell.
     */
    private LinearLayout.LayoutParams params;

    private String OMASTRO_SUBTITLE, OMM_SUBTITLE;
    private boolean isPremium;
    /**
     * Values returned by getItemViewType; slider items get their own value but share the bell
     * layout and holder.
     */
    private final int VIEW_TYPE_TITLE = 0;
    private final int VIEW_TYPE_SINGLE_CELL = 1;
    private final int VIEW_TYPE_DOUBLE_CELL = 2;
    private final int VIEW_TYPE_BELL = 3;
    private final int VIEW_TYPE_SLIDER = 4;
    private final int VIEW_TYPE_PROMO = 5;


    public ClassicDashboardAdapter(Context context, ArrayList<DashboardItem> dashboardArrayList1, int height) {
        ctx = context;
        dashboardArrayList = dashboardArrayList1;
        itemHeight = height;

        // A non-zero height forces every cell container to that height
        if (itemHeight != 0) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.height = itemHeight;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // The user counts as premium if either the yearly subscription flag or the donation flag
        // is true; the donation flag is read only when the first one is false.
        isPremium = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium) {
            isPremium = prefs.getBoolean("IS_DONATED", false);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Subtitles for OMASTRO and MATRIMONY cells come from stored preferences, with string
        // resources as the fallback when nothing is stored.
        OMASTRO_SUBTITLE = sharedPreferences.getString("OMASTRO_SUBTITLE", context.getResources().getString(R.string.omastro_service_price));
        OMM_SUBTITLE = sharedPreferences.getString("OMM_SUBTITLE", context.getResources().getString(R.string.omm_free_registration));
        // When true, the premium card uses the English title, and subscription subtitles keep
        // their default size.
        appView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
    }

    private OnItemClickListener mItemClickListener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and passing null stops click
     * forwarding.
     */
    public void AdpaterOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header rows show only the item's title.
         */
        private final TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_title);

        }
    }

    /**
     * Half-width cell; the whole item view is clickable and forwards taps through the adapter's
     * listener.
     */
    private class SingleCellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title, subTitle;
        private final ImageView image;
        private final ImageView newLabel;
        private final LinearLayout container;

        SingleCellViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.dashboard_title);
            subTitle = itemView.findViewById(R.id.dashboard_sub_title);
            newLabel = itemView.findViewById(R.id.newlabel);
            image = itemView.findViewById(R.id.dashboard_image);
            container = itemView.findViewById(R.id.section_container);
            itemView.setOnClickListener(this);
        }


        public void onClick(View v) {
            // Any exception from the listener is printed and swallowed, so a failing handler
            // cannot crash tap dispatch.
            try {
                if (mItemClickListener != null) {
                    try {
                        // Skips taps that arrive while the item has no adapter position, for
                        // example after it was removed but before the next layout, so the listener
                        // gets only real indexes.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mItemClickListener.onItemClick(v, getAdapterPosition());
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full-width cell; it is also used for MATRIMONY, premium SUBSCRIPTION and OMASTRO items,
     * which onBindViewHolder handles in their own branches.
     */
    private class DoubleCellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title, subTitle;
        private final float defaultSubTitleSize;
        private final ImageView image;
        private final ImageView newLabel;
        private final LinearLayout container;

        DoubleCellViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.dashboard_title);
            subTitle = itemView.findViewById(R.id.dashboard_sub_title);
            // Captured in pixels from the freshly inflated layout, before any bind changes it, so
            // onBindViewHolder can restore it when a holder that was set to 15sp is reused for
            // another item.
            defaultSubTitleSize = subTitle.getTextSize();
            newLabel = itemView.findViewById(R.id.newlabel);
            image = itemView.findViewById(R.id.dashboard_image);
            container = itemView.findViewById(R.id.section_container);
            itemView.setOnClickListener(this);
        }


        public void onClick(View v) {
            if (mItemClickListener != null) {
                try {
                    // Unlike the half-width and promo holders, this passes the position without a
                    // NO_POSITION check, so the listener may receive -1.
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class BellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title, subTitle;
        private final ImageView image;
        private final ImageView newLabel;
        private final LinearLayout container;

        BellViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.dashboard_title);
            subTitle = itemView.findViewById(R.id.dashboard_sub_title);
            newLabel = itemView.findViewById(R.id.newlabel);
            image = itemView.findViewById(R.id.dashboard_image);
            container = itemView.findViewById(R.id.section_container);
            itemView.setOnClickListener(this);
        }


        public void onClick(View v) {
            if (mItemClickListener != null) {
                try {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Promo cell with a title, an image and an ads label, but no subtitle or new label.
     */
    private class PromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final TextView adsLabel;
        private final ImageView image;

        PromoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.dashboard_title);
            image = itemView.findViewById(R.id.dashboard_image);
            adsLabel = itemView.findViewById(R.id.ads_label);
            itemView.setOnClickListener(this);
        }


        public void onClick(View v) {
            try {
                if (mItemClickListener != null) {
                    try {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mItemClickListener.onItemClick(v, getAdapterPosition());
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // BELL and SLIDER items share one layout and one holder; only the bell icon hand-off in
        // onBindViewHolder tells them apart.
        if (viewType == VIEW_TYPE_BELL || viewType == VIEW_TYPE_SLIDER) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_classic_bell, parent, false);
            vh = new BellViewHolder(v);
        } else if (viewType == VIEW_TYPE_DOUBLE_CELL) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_classic_double_cell_item, parent, false);
            vh = new DoubleCellViewHolder(v);
        } else if (viewType == VIEW_TYPE_SINGLE_CELL) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_classic_single_cell_item, parent, false);
            vh = new SingleCellViewHolder(v);
        } else if (viewType == VIEW_TYPE_TITLE) {
            // Inflated without a parent, so the layout attributes on the layout's root are dropped
            // and RecyclerView assigns default layout params.
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_classic_header_title_item, null);
            vh = new HeaderViewHolder(v);
        } else if (viewType == VIEW_TYPE_PROMO) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_classic_promo_item, parent, false);
            vh = new PromoViewHolder(v);
        }
        // Stays null only for a view type outside 0 to 5, which getItemViewType never returns.
        return vh;
    }

    // Involves populating data into the item through holder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each holder class is distinct, so exactly one branch runs, picked by the holder
        // onCreateViewHolder built for this view type.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            DashboardItem dashboard = dashboardArrayList.get(position);
            headerHolder.title.setText(dashboard.getTitle());

        } else if (holder instanceof PromoViewHolder) {
            PromoViewHolder promoHolder = (PromoViewHolder) holder;
            DashboardItem dashboard = dashboardArrayList.get(position);
            promoHolder.title.setText(dashboard.getTitle());
            // Promo images pass the item's image name and image type straight to the loader
            // instead of building an asset path.
            ImageLoaderUtils.loadImage(ctx, dashboard.getImageName(), promoHolder.image, dashboard.getImageType());
            // The ads label follows the item's isVisible flag.
            promoHolder.adsLabel.setVisibility((dashboard.isVisible() ? View.VISIBLE : View.GONE));
        }
        else if (holder instanceof BellViewHolder) {
            DashboardItem dashboard = dashboardArrayList.get(position);
            BellViewHolder bellHolder = (BellViewHolder) holder;
            bellHolder.title.setText(dashboard.getTitle());
            // getSubTitle must not return null; a blank or whitespace-only subtitle hides the view
            // instead of showing empty text.
            if (dashboard.getSubTitle().trim().isEmpty()) {
                bellHolder.subTitle.setVisibility(View.GONE);
            } else {
                bellHolder.subTitle.setVisibility(View.VISIBLE);
                bellHolder.subTitle.setText(dashboard.getSubTitle());
            }
            String image = "file:///android_asset/dash/" + dashboard.getImageName() + ".png";
            ImageLoaderUtils.loadImage(ctx, image, bellHolder.image, false);

            // The new label shows only when getNewLabel equals Y, ignoring case; any other value
            // hides it, which clears a label left over from a recycled holder.
            if (dashboard.getNewLabel().equalsIgnoreCase("Y")) {
                bellHolder.newLabel.setVisibility(View.VISIBLE);
            } else {
                bellHolder.newLabel.setVisibility(View.GONE);
            }
            // Each bind sets the shared params, which replace the height the layout gives the
            // container.
            if (itemHeight != 0) {
                bellHolder.container.setLayoutParams(params);
            }
            // Only BELL items, not SLIDER ones, hand their image to the hosting activity. So ctx
            // must be a TamilDailyCalendar whenever a BELL item is in the list, or the cast throws
            // ClassCastException.
            if (dashboardArrayList.get(position).getType().equalsIgnoreCase("BELL")) {
                ((TamilDailyCalendar) ctx).setBellIcon(bellHolder.image);
            }


        } else if (holder instanceof DoubleCellViewHolder) {
            DashboardItem dashboard = dashboardArrayList.get(position);
            DoubleCellViewHolder doubleCellHolder = (DoubleCellViewHolder) holder;
            // Matrimony cells always show the stored OMM subtitle, whatever subtitle the item
            // carries.
            if (dashboard.getType().equalsIgnoreCase("MATRIMONY")) {
                doubleCellHolder.title.setText(dashboard.getTitle());
                doubleCellHolder.subTitle.setText(OMM_SUBTITLE);
                doubleCellHolder.subTitle.setVisibility(View.VISIBLE);
                if (dashboard.getNewLabel().equalsIgnoreCase("Y")) {
                    doubleCellHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    doubleCellHolder.newLabel.setVisibility(View.GONE);
                }
                String image = "file:///android_asset/dash/" + dashboard.getImageName() + ".png";
                ImageLoaderUtils.loadImage(ctx, image, doubleCellHolder.image, false);
            } else if (dashboard.getType().equalsIgnoreCase("SUBSCRIPTION") && isPremium) {

                // Chooses premium_en when appView is true, and premium_tm otherwise.
                doubleCellHolder.title.setText((appView) ? R.string.premium_en : R.string.premium_tm);
                doubleCellHolder.subTitle.setVisibility(View.GONE);

                // The premium card always uses dash_premium.png and ignores the item's image name.
                String image = "file:///android_asset/dash/" + "dash_premium" + ".png";
                ImageLoaderUtils.loadImage(ctx, image, doubleCellHolder.image, false);
                if (dashboard.getNewLabel().equalsIgnoreCase("Y")) {
                    doubleCellHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    doubleCellHolder.newLabel.setVisibility(View.GONE);
                }

            } else {
                doubleCellHolder.title.setText(dashboard.getTitle());
                if (dashboard.getSubTitle().trim().isEmpty()) {
                    doubleCellHolder.subTitle.setVisibility(View.GONE);
                } else {
                    // setTextSize(15) is in scaled pixels and applies only to subscription cells
                    // outside English view. Every other case restores the captured pixel size, so
                    // a recycled holder never keeps 15sp for a different item.
                    if (!appView && dashboard.getType().equalsIgnoreCase("SUBSCRIPTION")) {
                        doubleCellHolder.subTitle.setTextSize(15);
                    } else {
                        doubleCellHolder.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, doubleCellHolder.defaultSubTitleSize);
                    }
                    doubleCellHolder.subTitle.setVisibility(View.VISIBLE);
                    // OMASTRO cells show the stored price text, but only when the item's own
                    // subtitle is non-blank, since a blank one hides the view above.
                    if (dashboard.getType().equalsIgnoreCase("OMASTRO")) {
                        doubleCellHolder.subTitle.setText(OMASTRO_SUBTITLE);
                    } else {
                        doubleCellHolder.subTitle.setText(dashboard.getSubTitle());
                    }
                }
                String image = "file:///android_asset/dash/" + dashboard.getImageName() + ".png";
                ImageLoaderUtils.loadImage(ctx, image, doubleCellHolder.image, false);

                if (dashboard.getNewLabel().equalsIgnoreCase("Y")) {
                    doubleCellHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    doubleCellHolder.newLabel.setVisibility(View.GONE);
                }
            }
            // Applies after all three branches, including the premium card.
            if (itemHeight != 0) {
                doubleCellHolder.container.setLayoutParams(params);
            }
        } else if (holder instanceof SingleCellViewHolder) {
            DashboardItem dashboard = dashboardArrayList.get(position);
            SingleCellViewHolder singleCellHolder = (SingleCellViewHolder) holder;
            singleCellHolder.title.setText(dashboard.getTitle());
            if (dashboard.getSubTitle().trim().isEmpty()) {
                singleCellHolder.subTitle.setVisibility(View.GONE);
            } else {
                singleCellHolder.subTitle.setVisibility(View.VISIBLE);
                singleCellHolder.subTitle.setText(dashboard.getSubTitle());
            }
            String image = "file:///android_asset/dash/" + dashboard.getImageName() + ".png";
            ImageLoaderUtils.loadImage(ctx, image, singleCellHolder.image, false);
            if (dashboard.getNewLabel().equalsIgnoreCase("Y")) {
                singleCellHolder.newLabel.setVisibility(View.VISIBLE);
            } else {
                singleCellHolder.newLabel.setVisibility(View.GONE);
            }
            if (itemHeight != 0) {
                singleCellHolder.container.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind or view-type lookup happens.
        return (dashboardArrayList == null) ? 0 : dashboardArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type is checked before view style and matching ignores case, so a type of slider with
        // style FULLVIEW still returns VIEW_TYPE_SLIDER. getViewStyle is read only for items that
        // are neither BELL nor SLIDER.
        if (dashboardArrayList.get(position).getType().equalsIgnoreCase("BELL")) {
            return VIEW_TYPE_BELL;
        } else if (dashboardArrayList.get(position).getType().equalsIgnoreCase("SLIDER")) {
            return VIEW_TYPE_SLIDER;
        } else if (dashboardArrayList.get(position).getViewStyle().equalsIgnoreCase("TITLE")) {
            return VIEW_TYPE_TITLE;
        } else if (dashboardArrayList.get(position).getViewStyle().equalsIgnoreCase("HALFVIEW")) {
            return VIEW_TYPE_SINGLE_CELL;
        } else if (dashboardArrayList.get(position).getViewStyle().equalsIgnoreCase("FULLVIEW")) {
            return VIEW_TYPE_DOUBLE_CELL;
        } else if (dashboardArrayList.get(position).getViewStyle().equalsIgnoreCase("PROMO")) {
            return VIEW_TYPE_PROMO;
        } else {
            // Any unrecognised view style falls back to a half-width cell.
            return VIEW_TYPE_SINGLE_CELL;
        }
    }

}
