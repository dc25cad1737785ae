/*
 * Fetches one list of SamayalItem entries from the server with a Volley POST and shows them in a
 * RecyclerView through SamayalCategoryAdapter. The POST body carries the filter values authorId,
 * type, catCode and subCatCode, plus app and user info JSON. Loading starts at most once per
 * instance, guarded by loadStarted. It starts either from setUserVisibleHint, when the page
 * becomes visible with an activity attached, or from onCreateView, when the visible hint arrived
 * earlier. Parsed rows are appended to the items list that the adapter shares by reference. When
 * nothing has loaded, a failure shows an error panel whose try-again text calls onRetry.
 */
package com.dranevia.tamilcalendar.samayal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamayalCategoryFrag extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the response callbacks check it for null so that
     * results arriving after detach never touch views.
     */
    private Activity activity;
    private View rootView;
    private FrameLayout bgLayout;
    /**
     * Filter values sent as POST params; they are restored from saved state when it exists, and
     * from the fragment arguments otherwise.
     */
    private String authorId = "", type = "", catCode = "", subCatCode = "";
    /**
     * The same list object is handed to the adapter, so rows appended here appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<SamayalItem> items = new ArrayList<SamayalItem>();
    private SamayalCategoryAdapter adapter;
    /**
     * loadStarted blocks a second request. userVisible keeps the latest visibility hint so that
     * onCreateView can start the load if the hint came before the view existed.
     */
    private boolean loadStarted = false, userVisible = false;
    private int itemCount;
    /**
     * Read from the ENGLISH_VIEW preference; when false, text fields pass through TextConverter
     * and the error panel uses the Bamini typeface.
     */
    private boolean englishView;
    private SharedPreferences prefs;
    private Typeface typeface;

    /**
     * The args bundle must carry authorId, type, catCode and subCatCode, since onCreateView and
     * setUserVisibleHint read them with getArguments().
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new SamayalCategoryFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always requests startIndex 0 and appends the result to items without clearing it; onRetry
     * calls this only while items is empty.
     */
    public void loadItems() {

        UrlProvider serverConfig = new UrlProvider(activity);
        String url = serverConfig.resolveUrl("OTC") + "/apps/api/get_healthyfoods_list.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null activity means the fragment was detached before the response came, so the
                // response is dropped.
                if (activity != null) {
                    // The spinner is only showing before the first rows arrive, so it is hidden
                    // only in that case.
                    if (items.size() == 0)
                        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);

                    if (response != null) {
                        try {
                            // Expects a body shaped like {"data":{"list":[...]}}; a missing key or
                            // a non-JSON body throws JSONException and lands in the catch below.
                            JSONArray jarray = new JSONObject(response).getJSONObject("data").getJSONArray("list");
                            itemCount = jarray.length();
                            if (itemCount != 0) {
                                for (int i = 0; i < itemCount; i++) {
                                    SamayalItem content = new SamayalItem();
                                    JSONObject jsonObject = jarray.getJSONObject(i);

                                    // In non-English mode the display strings go through
                                    // TextConverter; rsCount and the code and URL fields below are
                                    // stored as received in both modes.
                                    if (!englishView) {
                                        content.setTitle(TextConverter.convert(jsonObject.getString("title")));
                                        content.setSubTitle(TextConverter.convert(jsonObject.getString("subTitle")));
                                        content.setAuthor(TextConverter.convert(jsonObject.getString("author")));
                                        content.setRsCount(jsonObject.getString("rsCount"));
                                        content.setSubText(TextConverter.convert(jsonObject.getString("subText")));
                                    } else {
                                        content.setTitle(jsonObject.getString("title"));
                                        content.setSubTitle(jsonObject.getString("subTitle"));
                                        content.setAuthor(jsonObject.getString("author"));
                                        content.setRsCount(jsonObject.getString("rsCount"));
                                        content.setSubText(jsonObject.getString("subText"));
                                    }
                                    content.setCatCode(jsonObject.getString("catCode"));
                                    content.setSubCatCode(jsonObject.getString("subCatCode"));
                                    content.setAuthorId(jsonObject.getString("authorId"));
                                    content.setImgUrl(jsonObject.getString("imgUrl"));
                                    items.add(content);
                                }
                            }
                        } catch (JSONException e) {
                            // A failure partway through keeps the rows already added. For example,
                            // if the third object lacks "title", two rows stay and no error panel
                            // appears.
                            if (items.size() == 0) showErrorState();
                            e.printStackTrace();
                        }
                    } else if (items.size() == 0) showErrorState();

                    // Runs after a parse error too, so that rows added before the exception are
                    // displayed.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are ignored once any rows exist, leaving the current list on
                // screen.
                if (activity != null && items.size() == 0) showErrorState();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the app and user info
                // are read at send time.
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("startIndex", String.valueOf(0));
                params.put("authorId", authorId);
                params.put("catCode", catCode);
                params.put("subCatCode", subCatCode);
                params.put("type", type);
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }
        };

        // Adding request to request queue
        VolleyManager.getInstance(activity).addRequestWithTag(request, "SAMAYAL_CAT");
    }

    /**
     * Does nothing once rows exist. Otherwise it swaps the error panel back to the spinner before
     * reloading.
     */
    public void onRetry() {
        if (items.size() == 0) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            loadItems();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.englishView = this.prefs.getBoolean("ENGLISH_VIEW", false);
        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);

        rootView = inflater.inflate(R.layout.samayal_recyclerview, container, false);
        bgLayout = rootView.findViewById(R.id.frag_bg);
        bgLayout.setBackgroundColor(getResources().getColor(R.color.card_view_bg));
        RecyclerView recList = rootView.findViewById(R.id.frag_scrollableview);
        recList.setLayoutManager(new LinearLayoutManager(this.activity.getBaseContext()));
        recList.setHasFixedSize(true);

        // Saved state takes priority over the arguments, so the filters survive a recreation of
        // the fragment.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getString("authorId");
            type = savedInstanceState.getString("type");
            catCode = savedInstanceState.getString("catCode");
            subCatCode = savedInstanceState.getString("subCatCode");
        } else {
            authorId = getArguments().getString("authorId");
            type = getArguments().getString("type");
            catCode = getArguments().getString("catCode");
            subCatCode = getArguments().getString("subCatCode");
        }

        // Covers a visibility hint that arrived while no activity was attached. The adapter is
        // assigned below before Volley delivers the response on the main thread.
        if (userVisible && !loadStarted) {
            loadStarted = true;
            loadItems();
        }

        // When the view is rebuilt while earlier rows are still in items, the spinner must not
        // cover them.
        if (items != null && !items.isEmpty())
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);

        // A new adapter is made for each new view, over the same items list.
        adapter = new SamayalCategoryAdapter(activity, items);
        recList.setAdapter(adapter);

        final TextView tryAgain = rootView.findViewById(R.id.tryagain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("authorId", authorId);
        outState.putString("type", type);
        outState.putString("catCode", catCode);
        outState.putString("subCatCode", subCatCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser && !loadStarted) {
            authorId = getArguments().getString("authorId");
            type = getArguments().getString("type");
            catCode = getArguments().getString("catCode");
            subCatCode = getArguments().getString("subCatCode");

            if (activity != null) {
                loadStarted = true;
                loadItems();
            }
        }
    }

    /**
     * Tamil mode sets the Bamini bold typeface and both strings. English mode sets only the
     * message, leaving the try-again text as inflated.
     */
    public void showErrorState() {
        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);

        TextView errorMsg = rootView.findViewById(R.id.set_error_msg);
        TextView tryAgain = rootView.findViewById(R.id.tryagain);

        if (!englishView) {
            errorMsg.setTypeface(typeface, Typeface.BOLD);
            tryAgain.setTypeface(typeface, Typeface.BOLD);
            errorMsg.setText(activity.getResources().getString(R.string.NOINTERNET));
            tryAgain.setText(activity.getResources().getString(R.string.tryagain));
        } else {
            errorMsg.setText(activity.getResources().getString(R.string.NOINTERNET_EN));
        }
    }
}
