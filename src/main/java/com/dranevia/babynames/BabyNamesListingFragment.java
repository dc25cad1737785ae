/*
 * Shows baby names from BabyNamesDatabase as a paged list, filtered by the star index, letter
 * index and gender in the fragment arguments, in the language set by the NAMES_LANG preference.
 * onCreateView starts GetBabyNamesData for the first page. It then gives the adapter a load-more
 * listener that starts GetBabyNamesDataLoadMore while hasMore is "Y". Both tasks share the names
 * list with the adapter: they query on a background thread using the list size as offset and
 * append rows on the main thread, and an empty query sets hasMore to "N".
 */
package com.dranevia.babynames;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.babynames.R;

import java.util.ArrayList;
import java.util.List;

public class BabyNamesListingFragment extends Fragment {
    View rootView;
    int starIndex;
    int letterIndex;
    String gender;
    FrameLayout frameBackground;
    BabyNamesDatabase database;
    List<BabyName> names = new ArrayList<>();
    RecyclerView recyclerView;
    BabyNamesListingAdapter adapter;
    /**
     * Either task sets this to "N" from its background thread when a query returns no rows, and
     * nothing sets it back, so the load-more listener stops starting tasks from then on.
     */
    String hasMore ="Y";
    boolean isEnglish;
    ProgressBar progressBar;
    TextView noDataView;

    /**
     * onCreate reads the arguments through getArguments() without a null check, so a Bundle must
     * be passed here.
     */
    public static BabyNamesListingFragment newInstance(Bundle b) {
        BabyNamesListingFragment fragment = new BabyNamesListingFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True only when the stored value equals "en" ignoring case; a missing preference gives
        // false, so queries use "tm" and the empty-list message is Tamil.
        isEnglish = "en".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString("NAMES_LANG", null)) ? true : false;

        // Missing keys fall back to 0 for both indexes and to null for gender.
        starIndex = getArguments().getInt("starIndex",0);
        letterIndex = getArguments().getInt("letterIndexPos",0);
         gender = getArguments().getString("gender",null);
        database = new BabyNamesDatabase(requireActivity(),requireActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.baby_names_fragments, container, false);
        frameBackground = rootView.findViewById(R.id.frag_bg);
        frameBackground.setBackgroundColor(getResources().getColor(com.dranevia.tamilcalendar.R.color.card_view_bg));
        progressBar = rootView.findViewById(R.id.progressBar);
        noDataView = rootView.findViewById(R.id.nodata);
        recyclerView = rootView.findViewById(R.id.frag_scrollableview);
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity().getBaseContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        // The task starts before the adapter exists; this holds because onPostExecute, which uses
        // the adapter, runs on the main thread only after this method has returned.
        new GetBabyNamesData().execute();
        adapter = new BabyNamesListingAdapter(requireActivity(), recyclerView, names,requireActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(hasMore.equalsIgnoreCase("Y")) {
                    new GetBabyNamesDataLoadMore().execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    private class GetBabyNamesData extends AsyncTask<Void, Void, List<BabyName>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<BabyName> doInBackground(Void... params) {
            List<BabyName> srchData;
            database.open();
            // The offset is the current list size, 0 on the first load.
            srchData = database.getBabyNames(1,isEnglish?"en":"tm",15,names.size(),starIndex,letterIndex,gender);
            database.close();
            if(srchData.size()==0){
                hasMore = "N";
            }

            return srchData;
        }
        @Override
        protected void onPostExecute(List<BabyName> result) {
            super.onPostExecute(result);
            // An empty first page shows the no-data view with a message in the chosen language,
            // and the progress bar is hidden on either branch.
            if (result == null || result.isEmpty()) {
                rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                {
                    if(!isEnglish)
                    {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("பெயர்கள் இல்லை");
                    }
                    else
                    {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("Names Not Found");
                    }
                }
            }else{
                names.addAll(result);
            }
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    public class GetBabyNamesDataLoadMore extends AsyncTask<Void, Void, List<BabyName>> {
        private int offset;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offset is captured before the posted placeholder is added, so the null row is
            // not counted: if 15 names are loaded, the query starts at 15 even though the list
            // briefly holds 16 entries.
            offset = names.size();
            recyclerView.post(new Runnable() {
                public void run() {
                    names.add(null);
                    adapter.notifyItemInserted(names.size() - 1); //notify adapter that an empty item was added so it can take an action.
                }
            });
        }


        @Override
        protected List<BabyName> doInBackground(Void... params) {
            List<BabyName> srchData;

            database.open();
            srchData = database.getBabyNames(1,isEnglish?"en":"tm",15,offset,starIndex,letterIndex,gender);
            database.close();
            if(srchData.size()==0){
                hasMore = "N";
            }
            return srchData;
        }
        @Override
        protected void onPostExecute(List<BabyName> result) {
            super.onPostExecute(result);
            // This relies on the posted null placeholder being present and still last; after it is
            // removed, names.size() equals its old index, which is the position reported to the
            // adapter.
            names.remove(names.size() - 1);
            adapter.notifyItemRemoved(names.size());

            // Empty results add nothing here, because the background step has already set hasMore
            // to "N" and paging stops.
            if (result != null && !result.isEmpty())
                names.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();

        }
    }
}
