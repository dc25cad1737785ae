/*
 * Fetches the author list for either the vasthu or the numerology section from the server and
 * shows it in a RecyclerView through VasthuAuthorAdapter. onCreateView clears the authors list,
 * queues a POST request and then builds the adapter on that same list. When the response arrives,
 * the listener fills the list, pushes the header promo and the ad settings to the hosting
 * VasthuAuthorDashBoard, and refreshes the adapter. Whether the progress view, the error panel and
 * the retry button are used depends on whether the list is still empty. The activity field is set
 * in onAttach and cleared in onDetach, and both response callbacks check it.
 */
package com.dranevia.tamilcalendar.vasthu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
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

public class VasthuAuthorFragment extends Fragment {
    Typeface typeface;
    private boolean isVasthu;
    private String URL_TYPE;
    private SharedPreferences prefs;
    private Activity activity;
    private View rootView;
    private int authorCount;
    private FrameLayout bgFrame;
    private RecyclerView recyclerView;
    private ArrayList<VasthuListItem> authors;
    private boolean englishView;
    private VasthuAuthorAdapter adapter;
    private String headerImageUrl;
    /**
     * The header action type and the ad settings keep these defaults until a response overwrites
     * them; "0-0-0-0" is also the fallback for an empty ad entry.
     */
    private String actionType = "N0";
    private String adSettings = "0-0-0-0";
    private String actionData;

    /**
     * The list is created once per fragment instance and shared by reference with the adapter, so
     * it is only ever changed in place and never reassigned.
     */
    public VasthuAuthorFragment() {
        authors = new ArrayList<VasthuListItem>();
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }

    }


    /**
     * The position is stored in the arguments bundle, but nothing in this class reads it back.
     */
    public static Fragment newInstance(int position) {
        Fragment f = new VasthuAuthorFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }


    /**
     * The URL type is read again on each call, so a retry follows the current preference. The
     * section decides both the endpoint path and the request tag, and the base URL comes from
     * UrlProvider with key "OTC".
     */
    public void loadAuthors() {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        URL_TYPE = prefs.getString("URL_TYPE", "");
        isVasthu = URL_TYPE.equalsIgnoreCase("vasthu");

        UrlProvider serverConf = new UrlProvider(activity);
        String urlSuffix = isVasthu ? "/apps/api/get_vasthu_authors.php" : "/apps/api/get_numerology_authors.php";
        String url = serverConf.resolveUrl("OTC") + urlSuffix;


        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The response can arrive after onDetach has cleared activity; returning early
                // avoids using a detached context.
                if (activity == null) return;


                // The spinner is hidden only on a first load, because retryLoad shows it only when
                // the list is empty.
                if (authors.size() == 0) {
                    rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);


                }


                if (response != null) {

                    try {

                        // Stays 0 if the package lookup fails, and the ad entry under key "0" is
                        // then looked up.
                        int versionCode = 0;
                        try {
                            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                        // getJSONObject and getString throw JSONException when a key is missing or
                        // has the wrong type, so a missing data, dashboard, header or adSettings
                        // object sends the whole parse to the catch below.
                        JSONObject jsonObj = new JSONObject(response);

                        JSONObject result = jsonObj.getJSONObject("data");


                        JSONObject listJsonObj = result.getJSONObject("dashboard");
                        JSONObject headerJsonObj = result.getJSONObject("header");
                        JSONObject adSettingsObj = result.getJSONObject("adSettings");

                        JSONArray listObject = listJsonObj.getJSONArray("list");
                        if (headerJsonObj != null) {
                            // The promo is pushed before the author entries are parsed, so it
                            // updates even if an entry fails later. The host activity must be a
                            // VasthuAuthorDashBoard, or the cast throws.
                            JSONObject actionJson = headerJsonObj.getJSONObject("action");
                            headerImageUrl = headerJsonObj.getString("imgUrl");
                            actionType = actionJson.getString("actionType");
                            actionData = actionJson.getString("data");
                            ((VasthuAuthorDashBoard) activity).updatePromo(actionType, actionData, headerImageUrl);
                        }


                        authorCount = listObject.length();

                        // An empty list skips both the loop and the ad-settings step, so the
                        // host's ad status is left as it was.
                        if (authorCount != 0) {

                            for (int i = 0; i < authorCount; i++) {


                                JSONObject authorJson = listObject.getJSONObject(i);


                                VasthuListItem vasthuItem = new VasthuListItem();


                                // Texts are converted unless the English view is active
                                if (!englishView) {
                                    vasthuItem.setTitle(TextConverter.convert(authorJson.getString("title")));
                                    vasthuItem.setSubTitle(TextConverter.convert(authorJson.getString("subTitle")));
                                    vasthuItem.setAuthor(TextConverter.convert(authorJson.getString("author")));
                                    // rsCount is stored as received in both branches and is never
                                    // passed through TextConverter.
                                    vasthuItem.setRsCount(authorJson.getString("rsCount"));
                                    vasthuItem.setSubText(TextConverter.convert(authorJson.getString("subText")));
                                    vasthuItem.setBtnText(TextConverter.convert(authorJson.getString("btnText")));
                                } else {
                                    vasthuItem.setTitle(authorJson.getString("title"));
                                    vasthuItem.setSubTitle(authorJson.getString("subTitle"));
                                    vasthuItem.setAuthor(authorJson.getString("author"));
                                    vasthuItem.setRsCount(authorJson.getString("rsCount"));
                                    vasthuItem.setSubText(authorJson.getString("subText"));
                                    vasthuItem.setBtnText(authorJson.getString("btnText"));
                                }

                                vasthuItem.setAuthorId(authorJson.getString("authorId"));
                                vasthuItem.setImgUrl(authorJson.getString("imgUrl"));


                                // aContact, aEmail and aInfo are read only when canShowAuthInfo is
                                // "Y" and are stored as their JSON text. Otherwise they stay unset
                                // on the item.
                                String canShowAuthInfo = authorJson.getString("canShowAuthInfo");


                                vasthuItem.setTextShare(authorJson.getString("textShare"));
                                vasthuItem.setCanShowContactInfo(authorJson.getString("canShowContactInfo"));


                                if (canShowAuthInfo.equalsIgnoreCase("Y")) {
                                    JSONObject contactJson = authorJson.getJSONObject("aContact");
                                    JSONObject emailJson = authorJson.getJSONObject("aEmail");
                                    JSONObject infoJson = authorJson.getJSONObject("aInfo");
                                    vasthuItem.setContact(contactJson.toString());
                                    vasthuItem.setEmail(emailJson.toString());
                                    vasthuItem.setInfo(infoJson.toString());

                                }

                                vasthuItem.setCanShowAuthInfo(canShowAuthInfo);


                                // An item is added only after all of its fields have parsed, so a
                                // failing entry stops the loop while earlier entries stay in the
                                // list.
                                authors.add(vasthuItem);


                            }
                            // Ad settings are keyed by the app's version code
                            if (adSettingsObj != null) {
                                // For example, with version code 42 the value under key "42" is
                                // used. An empty string falls back to "0-0-0-0", while a missing
                                // key throws and skips applyAdStatus.
                                adSettings = adSettingsObj.getString(String.valueOf(versionCode));
                                if (adSettings == null || adSettings.isEmpty()) {
                                    adSettings = "0-0-0-0";
                                }
                                ((VasthuAuthorDashBoard) activity).applyAdStatus(adSettings);

                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The error panel replaces the list only when nothing was parsed; a partly
                        // filled list stays visible.
                        if (authors.size() == 0) {
                            showError();
                        }

                    }


                } else {
                    if (authors.size() == 0) {
                        showError();
                    }

                }
                // Runs on every outcome, including a parse failure, so rows added before a failure
                // still appear.
                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error leaves an already filled list in place; the error panel appears
                // only when the list is empty.
                if (activity != null && authors.size() == 0) {
                    showError();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent in the POST body, both taken from UserInfoProvider for the
                // current activity.
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());

                return params;

            }
        };

        // The tag differs per section, so vasthu and numerology requests can be told apart in the
        // queue.
        String REQUEST_TAG = isVasthu ? "VASTHU_AUTHOR_URL" : "NUMEROLOGY_AUTHOR_URL";

        VolleyManager.getInstance(activity).addRequestWithTag(sr, REQUEST_TAG);

    }


    public void retryLoad() {
        // Retries only while no author is shown; the spinner and the error panel are switched back
        // before the new request goes out.
        if (authors.size() == 0) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            loadAuthors();

        }
    }


    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The English-view flag is read here, before loadAuthors, because the response listener
        // uses it to choose between converted and raw text.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);


        rootView = inflater.inflate(R.layout.vasthu_recyclerview, container, false);
        // Clearing before each load stops a recreated view from appending a second copy of the
        // authors to the list this instance keeps.
        authors.clear();
        // The request is asynchronous, so the adapter assigned below exists by the time the
        // listener calls notifyDataSetChanged.
        loadAuthors();


        bgFrame = rootView.findViewById(R.id.frag_bg);
        bgFrame.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_view_bg));

        recyclerView = rootView.findViewById(R.id.frag_scrollableview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);


        TextView tryAgainBtn = rootView.findViewById(R.id.tryagain);

        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });


        adapter = new VasthuAuthorAdapter(activity, authors);

        recyclerView.setAdapter(adapter);


        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late network callbacks return early instead of using a detached
        // activity.
        activity = null;
    }


    public void showError() {
        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
        TextView errorText = rootView.findViewById(R.id.set_error_msg);
        TextView tryAgain = rootView.findViewById(R.id.tryagain);
        // In English view, the error and retry texts and font from the layout are kept. Otherwise
        // the Bamini font is loaded on first use and kept in the typeface field.
        if (!englishView) {
            if (typeface == null)
                typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);
            errorText.setTypeface(typeface, Typeface.BOLD);
            tryAgain.setTypeface(typeface, Typeface.BOLD);
            errorText.setText(activity.getResources().getString(R.string.NOINTERNET));
            // The retry label goes through toSpanned, so markup in the string resource is
            // rendered.
            tryAgain.setText(toSpanned(activity.getResources().getString(R.string.tryagain)));
        }
    }

}
