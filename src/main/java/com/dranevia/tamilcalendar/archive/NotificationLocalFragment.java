/*
 * Lists the notifications archived in the local AppDataStore, ten at a time, loading each page on
 * an AsyncTask. reloadFavourites clears the list and runs GetNotificationData for the first page,
 * which shows a spinner and, when nothing is found, an empty-state text. While hasMore is "Y",
 * scrolling to the end runs GetNotificationDataLoadMore. That task appends a null loading row
 * first and then replaces it with the next page. onCreateView starts no load; the first page comes
 * from onStart when the host asks for a refresh, or from setUserVisibleHint.
 */
package com.dranevia.tamilcalendar.archive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.AppDataStore;
import java.util.ArrayList;

import app.model.NotificationBean;
import listeners.TabStateListener;

public class NotificationLocalFragment extends Fragment {
    View rootView;
    ProgressBar progressBar;
    TextView emptyView;
    boolean isEnglish;
    NotificationAdapter adapter;
    /**
     * Archived notifications in display order; a null element is the loading row added while a
     * further page is read.
     */
    ArrayList<NotificationBean> items = new ArrayList<>();
    AppDataStore database;
    /**
     * Becomes "N" once a page query returns nothing and is reset to "Y" by reloadFavourites.
     */
    String hasMore = "Y";

    private TabStateListener listener;
    private boolean isOnline;
    private Handler handler;
    private boolean hintSent = false;

    public NotificationLocalFragment(){
        handler = new Handler();
    }

    public static NotificationLocalFragment newInstance(Bundle args) {
        NotificationLocalFragment fragment = new NotificationLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TabStateListener, because onStart calls it without a null
            // check.
            listener = (TabStateListener) context;
        } catch (ClassCastException castException) {
            /** The activity does not implement the listener. */
            throw new ClassCastException(context.toString()
                    + " must implement IFragmentToActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEnglish = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);
        database = new AppDataStore(requireActivity(), requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_fav_listing, container, false);
        isEnglish = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);
        progressBar = rootView.findViewById(R.id.progressBar);
        RecyclerView mRecyclerView = rootView.findViewById(R.id.frag_scrollableview);
        database = new AppDataStore(requireActivity(), requireActivity());
        emptyView=rootView.findViewById(R.id.nodata);
        emptyView.setVisibility(View.GONE);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        adapter = new NotificationAdapter(requireActivity(), mRecyclerView, items, requireActivity(), "FAV");
        mRecyclerView.setAdapter(adapter);


        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging stops for good only after an empty page, until reloadFavourites resets
                // hasMore.
                if (hasMore.equalsIgnoreCase("Y")) {
                    new GetNotificationDataLoadMore().execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        // Drops any posted insert notification so none reaches the adapter after the fragment
        // leaves its activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the host reports the favourites changed, its flag is cleared and the whole list is
        // reloaded from the database.
        isOnline = listener.shouldRefreshFavourites();
        if(isOnline) {
            ((NotificationDashboard) getActivity()).favouritesTabSelected = false;
            reloadFavourites();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // progressBar is set only in onCreateView, so a visibility change that arrives before
            // the view exists does not start a load whose callbacks touch the view. Only a hidden
            // call clears hintSent here, so repeated visible calls reload once.
            if (!hintSent && progressBar != null) {
                hintSent = true;
                reloadFavourites();
            }
        }
        else {
            hintSent = false;
        }
    }

    /**
     * Clearing items makes the first query start at offset 0: with 25 favourites loaded, a reload
     * starts again with the first 10.
     */
    public void reloadFavourites(){
        //Pick favourites from database
        items.clear();
        hasMore = "Y";
        new GetNotificationData().execute();
    }

    public class GetNotificationDataLoadMore extends AsyncTask<Void, Void, ArrayList<NotificationBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // null entry shows the loading row
            items.add(null);
            // The notification is posted rather than sent directly, so the adapter is not changed
            // inside the scroll callback that started this task.
            Runnable run =
                new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                };
            handler.post(run);

        }

        @Override
        protected ArrayList<NotificationBean> doInBackground(Void... params) {
            database.openDatabase();
            // The offset leaves out the null row added in onPreExecute: 10 real items plus that
            // row give a size of 11 and an offset of 10. hasMore turns "N" only on an empty page,
            // so after a last full page one more scroll runs a query that returns nothing.
            ArrayList<NotificationBean> nlist=database.loadItems(10,(items.size()==0)?0:items.size() - 1,isEnglish);
            database.closeDatabase();
            if(nlist.size()==0)
                hasMore="N";
            return nlist;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationBean> itemAdd) {
            super.onPostExecute(itemAdd);

            // The null row from onPreExecute is still last, because onPostExecute runs on the main
            // thread after it.
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());

            if(itemAdd!=null && !itemAdd.isEmpty()) {
                items.addAll(itemAdd);
            }

            adapter.notifyDataSetChanged();
            adapter.setLoaded();

        }

    }

    private class GetNotificationData extends AsyncTask<Void, Void, ArrayList<NotificationBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<NotificationBean> doInBackground(Void... params) {
            database.openDatabase();
            // The offset is items.size(), which is 0 after the clear in reloadFavourites.
            ArrayList<NotificationBean> nlist=database.loadItems(10,items.size(),isEnglish);
            database.closeDatabase();
            if(nlist.size()==0)
                hasMore="N";
            return nlist;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationBean> itemAdd) {
            super.onPostExecute(itemAdd);

            if(itemAdd!=null && !itemAdd.isEmpty()) {
                items.addAll(itemAdd);
            }

            // The empty-state text is chosen by language, and the spinner is hidden whatever the
            // result.
            if (items.size() == 0) {

                if(!isEnglish) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.nofavourites);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.nofavourites_en);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }
}
