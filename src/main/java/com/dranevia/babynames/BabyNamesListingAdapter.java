/*
 * Lists BabyName rows with paging and a favorite toggle. A null entry in the list stands for a
 * loading row, so getItemViewType, onCreateViewHolder and onBindViewHolder all branch on whether
 * the entry is null. A scroll listener added in the constructor calls the OnLoadMoreListener when
 * the user nears the end, then stays silent until setLoaded is called. Tapping a row's toggle
 * flips its "Y"/"N" favorite flag and writes the change to BabyNamesDatabase under the "en" or
 * "tm" key chosen from the "NAMES_LANG" preference.
 */
package com.dranevia.babynames;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

import java.util.List;

public class BabyNamesListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The items to display in your RecyclerView
    private List<BabyName> babyNamesArrayList;

    private Context ctx;
    private BabyNamesDatabase calendarDBOperation;
    private Activity activity;
    private boolean appView;

    /**
     * How many rows may remain past the last visible one before more are requested.
     */
    private int visibleThreshold = 15;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set after a load request and cleared only by setLoaded, so the listener fires once per
     * batch.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public BabyNamesListingAdapter(Context ctx, RecyclerView recyclerView, List<BabyName> babyNamesArrayList,Activity activity) {
        this.ctx = ctx;
        this.activity = activity;
        // One database helper is kept per adapter, and it is opened and closed around each
        // favorite change.
        calendarDBOperation = new BabyNamesDatabase(ctx,activity);
        this.babyNamesArrayList =  babyNamesArrayList;
        String lang = PreferenceManager.getDefaultSharedPreferences(this.ctx)
                .getString("NAMES_LANG", null);
        // A null preference or any value other than "en" (case ignored) selects the Tamil layout
        // and the "tm" database key.
        appView = "en".equalsIgnoreCase(lang);
        // The RecyclerView must already have a LinearLayoutManager set, or this cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView
                .getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager
                        .findLastVisibleItemPosition();
                // Example: with 40 items and the last visible row at position 25, 40 <= 25 + 15
                // holds, so more are requested.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so once triggered, further scrolling
                    // requests nothing until setLoaded is called.
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return babyNamesArrayList == null ? 0 : babyNamesArrayList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry marks a placeholder row that shows a progress bar instead of a name.
        return babyNamesArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NameViewHolder) {
            BabyName name = babyNamesArrayList.get(position);
            final NameViewHolder nameViewHolder = (NameViewHolder) holder;
            nameViewHolder.name.setText(name.getName());
            // A description that is blank after trimming hides the view; both branches set
            // visibility because holders are reused across rows.
            if(name.getDescription().trim().isEmpty()){
                nameViewHolder.description.setVisibility(View.GONE);
            }else{
                nameViewHolder.description.setVisibility(View.VISIBLE);
                nameViewHolder.description.setText(name.getDescription());
            }
            Resources resources = ctx.getResources();
            // The toggle's look comes from its background drawable, not its checked state, and
            // only "Y" in any case counts as a favorite.
            nameViewHolder.favoriteToggle.setBackground(name.getFavorite().equalsIgnoreCase("Y") ? resources.getDrawable(R.drawable.fav_soild) :
                    resources.getDrawable(R.drawable.fav_outline));
        }else if (holder instanceof LoadingViewHolder) {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view;
            if(appView){
                view = LayoutInflater.from(ctx).inflate(com.dranevia.tamilcalendar.babynames.R.layout.baby_names_item_desc_en, viewGroup, false);
            }else{
                view = LayoutInflater.from(ctx).inflate(com.dranevia.tamilcalendar.babynames.R.layout.baby_names_item_desc, viewGroup, false);
            }
            return new NameViewHolder(view);
        }else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.progress_item, viewGroup, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    /**
     * Call after a batch has been added so that the next approach to the end triggers another
     * load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    // A ViewHolder for your list items
    private class NameViewHolder extends  RecyclerView.ViewHolder {
        private TextView name,description;
        private ToggleButton favoriteToggle;

        private NameViewHolder(View view) {
            super(view);
            name =  view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.name);
            description = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.description);
            favoriteToggle = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.fav_toggle);
            favoriteToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, and the click is ignored when the holder
                    // is no longer bound to a row.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    BabyName name = babyNamesArrayList.get(position);
                    final boolean isFavorite = name.getFavorite().equalsIgnoreCase("Y");
                    if(isFavorite){
                        // The in-memory flag and the drawable change first, so the next bind of
                        // this row shows the same state that is written to the database.
                        name.setFavorite("N");
                        favoriteToggle.setBackground(ctx.getResources().getDrawable(R.drawable.fav_outline));
                        calendarDBOperation.open();
                        // Removal goes by id while adding passes the whole BabyName; both use the
                        // language key taken from appView.
                        calendarDBOperation.removeFavorite(appView?"en":"tm",name.getId());
                        calendarDBOperation.close();
                    }else {
                        name.setFavorite("Y");
                        favoriteToggle.setBackground(ctx.getResources().getDrawable(R.drawable.fav_soild));
                        calendarDBOperation.open();
                        calendarDBOperation.addFavorite(appView?"en":"tm",name);
                        calendarDBOperation.close();
                    }
                    // Rebinds every row, not just this one, so all rows reread their favorite
                    // flags.
                    notifyDataSetChanged();

                }
            });
        }
    }

    private class LoadingViewHolder extends  RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
