/*
 * Shows one server-driven tab as a RecyclerView list of GeneralItem rows, fetched lazily the first
 * time the tab becomes visible. setUserVisibleHint and onCreateView both check the shared visible
 * and loadStarted flags, so loadList starts once from whichever of them runs with an attached
 * activity. loadList posts a Volley request whose callbacks, onListLoaded and onListFailed, either
 * append to the items list or show the error layout. ListingAdapter is given the same items list,
 * so the callbacks only add rows and call notifyDataSetChanged. tabType and tabCode come from the
 * fragment arguments and are kept across state saves, and tryAgain resends the request only while
 * the list is still empty.
 */
package com.dranevia.tamilcalendar.general;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment
{
    private Activity activity;

    private String tabType = "";
    private String tabCode = "";

    /**
     * Owned here and shared by reference with ListingAdapter; parsed rows are appended to it, and
     * an empty list is how the progress, error and retry paths tell that nothing has loaded yet.
     */
    private ArrayList items;

    private int listSize;

    private ListingAdapter adapter;
    private Typeface typeface;
    private SharedPreferences prefs;
    private FrameLayout frameLayout;
    private View rootView;
    private boolean englishView;

    /**
     * Set just before the first loadList call, so the lazy load starts once, from either
     * setUserVisibleHint or onCreateView.
     */
    private boolean loadStarted = false;
    /**
     * Last value given to setUserVisibleHint; onCreateView uses it to start the load when the tab
     * was shown before a load could begin.
     */
    private boolean visible = false;

    public CategoryListFragment()
    {
        // Created in the constructor rather than in onCreateView, so loaded rows survive a view
        // rebuild and onCreateView can hide the progress layout for a list that is already filled.
        items = new ArrayList();
    }

    /**
     * The bundle must carry tabType and tabCode, which setUserVisibleHint and onCreateView read
     * back.
     */
    public static Fragment newInstance(Bundle arguments)
    {
        Fragment fragment = new CategoryListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Needed by the preference, URL and request helpers; onDetach clears it again, and
        // setUserVisibleHint checks it before loading.
        this.activity =activity;

    }
    public void loadList()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        UrlProvider urlProvider = new UrlProvider(activity);
        String baseURL = urlProvider.getUrlForKey("OTC");
        baseURL = baseURL + "/apps/api/get_eee_list.php";
        // Form parameters come from getParams, which Volley calls when it sends the request;
        // startIndex is always 0, so every call asks for the list from its start.
        StringRequest request = new StringRequest(Request.Method.POST, baseURL, response -> onListLoaded(response), error -> onListFailed(error))
        {
            @Override
            protected Map getParams()
            {
                UserInfoProvider userInfoProvider = new UserInfoProvider(activity);
                Map params = new HashMap();
                params.put("startIndex", String.valueOf(0));
                params.put("tabType",tabType);
                params.put("tabCode",tabCode);

                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                return params;
            }
        };
        // The tag lets GeneralListingDashBoard cancel this request with cancelAll in its
        // onDestroy.
        VolleyManager.getInstance(activity).addRequestWithTag(request, "GENERAL_LIST_CAT");
    }

    private void onListLoaded(String response)
    {
        // The progress layout is only shown while the list is empty, so the first response hides
        // it whatever that response holds.
        if (items.size() == 0)
        {
            rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }

        if (response != null)
        {
            try
            {
                // Expects an object whose data member holds a list array; a missing key or field
                // throws JSONException and goes to the catch below.
                JSONObject eObject = new JSONObject(response);
                JSONObject dObjec = eObject.getJSONObject("data");
                JSONArray array = dObjec.getJSONArray("list");
                listSize = array.length();
                // An empty array adds nothing and shows no empty state, so the list stays blank
                // with the progress layout already hidden.
                if (listSize != 0)
                {
                    for (int i = 0; i < listSize; i++)
                    {
                        GeneralItem tabItem = new GeneralItem();
                        JSONObject object = array.getJSONObject(i);
                        // Outside English view the text fields pass through TextConverter.convert;
                        // rsCount, catCode, authorId and imgUrl are stored as received in both
                        // modes.
                        if (!englishView)
                        {
                            tabItem.setTitle(TextConverter.convert(object.getString("title")));
                            tabItem.setSubTitle(TextConverter.convert(object.getString("subTitle")));
                            tabItem.setAuthor(TextConverter.convert(object.getString("author")));
                            tabItem.setRsCount(object.getString("rsCount"));
                            tabItem.setSubText(TextConverter.convert(object.getString("subText")));
                        } else
                        {
                            tabItem.setTitle(object.getString("title"));
                            tabItem.setSubTitle(object.getString("subTitle"));
                            tabItem.setAuthor(object.getString("author"));
                            tabItem.setRsCount(object.getString("rsCount"));
                            tabItem.setSubText(object.getString("subText"));
                        }
                        tabItem.setCatCode(object.getString("catCode"));
                        tabItem.setAuthorId(object.getString("authorId"));
                        tabItem.setImgUrl(object.getString("imgUrl"));

                        items.add(tabItem);
                    }
                }
            } catch (JSONException e)
            {
                // Rows parsed before the failing entry stay in the list; the error layout appears
                // only if the list is still empty.
                if (items.size() == 0)
                {
                    showEmptyState();
                }
                e.printStackTrace();
            }
        } else
        {
            if (items.size() == 0)
            {
                showEmptyState();
            }
        }

        // Runs on every path, including parse failures, so the adapter redraws whatever items now
        // holds.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress layout and shows the error layout. The non-English branch applies the
     * cached typeface and sets both texts, while the English branch sets only the message and
     * leaves the retry label as inflated.
     */
    public void showEmptyState()
    {
        rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        TextView errorMessage = rootView.findViewById(R.id.error_message);
        TextView refresh = rootView.findViewById(R.id.try_again);
        if (!englishView)
        {
            errorMessage.setTypeface(typeface, Typeface.BOLD);
            refresh.setTypeface(typeface, Typeface.BOLD);
            errorMessage.setText(rootView.getResources().getString(R.string.error_message_ta_fix));
            refresh.setText(rootView.getResources().getString(R.string.retry_ta_fix));
        } else
        {
            errorMessage.setText(rootView.getResources().getString(R.string.error_message_en));
        }
    }

    private void onTryAgainClicked(View view)
    {
        tryAgain();
    }


    private void onListFailed(VolleyError error)
    {
        // A failure after rows were loaded keeps those rows on screen and shows no error.
        if (items.size() == 0)
        {
            showEmptyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read on every view creation, so later parsing in onListLoaded follows the preference as
        // it was at that time.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);

        rootView = inflater.inflate(R.layout.fragment_general_dashboard, container, false);
        frameLayout= rootView.findViewById(R.id.bg);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.light_bg));
        RecyclerView recListFragment = rootView.findViewById(R.id.ny_list_fragment_view);
        LinearLayoutManager llm = new LinearLayoutManager(activity.getBaseContext());
        recListFragment.setLayoutManager(llm);
        recListFragment.setHasFixedSize(true);

        // Restored state wins over the arguments for the two tab keys.
        if (savedInstanceState != null)
        {
            tabType = savedInstanceState.getString("tabType");
            tabCode = savedInstanceState.getString("tabCode");

        } else
        {
            tabType = getArguments().getString("tabType");
            tabCode = getArguments().getString("tabCode");
        }

        // Covers a tab that became visible while no activity was attached, where
        // setUserVisibleHint could not start the load.
        if (visible && !loadStarted)
        {
            loadStarted = true;
            loadList();
        }

        // When the list survives a view rebuild, no new request is made to clear the progress
        // layout, so it is hidden here.
        if ((items != null) && !items.isEmpty())
        {
            rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }
        // A new adapter is built on each view creation, but it wraps the same items list.
        adapter = new ListingAdapter(activity, items);
        recListFragment.setAdapter(adapter);

        TextView retryText = rootView.findViewById(R.id.try_again);
        retryText.setOnClickListener(v -> onTryAgainClicked(v));
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // With this null, setUserVisibleHint skips loading until the fragment is attached again.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        state.putString("tabType", tabType);
        state.putString("tabCode", tabCode);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;

        // Reads the tab keys from the arguments here because onCreateView, which normally sets
        // them, may not have run yet.
        if (isVisibleToUser && !loadStarted)
        {
            // Here we know that the fragment has become visible
            // for the first time. But there is a chance that
            // onCreateView hasn't been called yet.
            tabType = getArguments().getString("tabType");
            tabCode = getArguments().getString("tabCode");

            if (activity != null)
            {
                loadStarted = true;
                loadList();
            }
        }
    }

    public void tryAgain()
    {
        // Does nothing once rows exist; otherwise it swaps the error layout back to progress and
        // resends, without changing loadStarted.
        if (items.size() == 0)
        {
            rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.error_layout).setVisibility(View.GONE);

            loadList();
        }
    }
}
