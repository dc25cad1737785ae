/*
 * Lists baby names page by page for the letter index and gender in the fragment arguments, passing
 * 2 and a fixed 28 to getBabyNames where BabyNamesListingFragment passes 1 and its star index.
 * onCreateView starts GetBabyNamesData for the first page, then sets up the adapter, whose
 * load-more listener starts GetBabyNamesDataLoadMore while hasMore is "Y". Both tasks read on a
 * background thread with the names list size as offset and add results to that list on the main
 * thread, and the adapter shows the same list.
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

public class BabyNamesListingFragmentEnglish extends Fragment {
    View rootView;
    int letterIndex;
    String gender;
    FrameLayout frameBackground;
    BabyNamesDatabase database;
    List<BabyName> names = new ArrayList<>();
    RecyclerView recyclerView;
    BabyNamesListingAdapter adapter;
    /**
     * A query that returns no rows sets this to "N" on the background thread, and it is never
     * reset, so no further page is requested after that.
     */
    String hasMore ="Y";
    boolean isEnglish;
    ProgressBar progressBar;
    TextView noDataView;

    /**
     * The Bundle is required because onCreate calls getArguments() and uses the result directly.
     */
    public static BabyNamesListingFragmentEnglish newInstance(Bundle b) {
        BabyNamesListingFragmentEnglish fragment = new BabyNamesListingFragmentEnglish();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or non-"en" NAMES_LANG value gives false, which selects "tm" for queries and
        // the Tamil no-data text.
        isEnglish = "en".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString("NAMES_LANG", null)) ? true : false;

        // Absent keys give 0 for the letter index and null for gender.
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
        // Starting the task ahead of adapter creation works because onPostExecute, which touches
        // the adapter, is delivered on the main thread after onCreateView returns.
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
            // 2 and 28 fill the slots where BabyNamesListingFragment passes 1 and starIndex; the
            // offset is names.size(), 0 for the first page.
            srchData = database.getBabyNames(2,isEnglish?"en":"tm",15,names.size(),28,letterIndex,gender);
            database.close();
            if(srchData.size()==0){
                hasMore = "N";
            }

            return srchData;
        }
        @Override
        protected void onPostExecute(List<BabyName> result) {
            super.onPostExecute(result);
            // When the first page is empty or null, the no-data view shows text chosen by
            // isEnglish, and the progress bar is hidden either way.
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
        /**
         * Set in onPreExecute before the null placeholder is posted, so the placeholder never
         * shifts the query: with 30 names shown, the query uses offset 30, not 31.
         */
        int offset;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            offset = names.size();
            recyclerView.post(new Runnable() {
                public void run() {
                    // A null row is appended at the end of the list while the next page loads, and
                    // onPostExecute removes it.
                    names.add(null);
                    adapter.notifyItemInserted(names.size() - 1); //notify adapter that an empty item was added so it can take an action.
                }
            });
        }


        @Override
        protected List<BabyName> doInBackground(Void... params) {
            List<BabyName> srchData;

            database.open();
            srchData = database.getBabyNames(2,isEnglish?"en":"tm",15,offset,28,letterIndex,gender);
            database.close();
            if(srchData.size()==0){
                hasMore = "N";
            }
            return srchData;
        }
        @Override
        protected void onPostExecute(List<BabyName> result) {
            super.onPostExecute(result);
            // This expects the null placeholder to have been added already and to be the last
            // entry; after removal, names.size() is the index it occupied, which is passed to
            // notifyItemRemoved.
            names.remove(names.size() - 1);
            adapter.notifyItemRemoved(names.size());

            // A null or empty result leaves the list unchanged, and the background step has
            // already set hasMore to "N".
            if (result != null && !result.isEmpty())
                names.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();

        }
    }
}
