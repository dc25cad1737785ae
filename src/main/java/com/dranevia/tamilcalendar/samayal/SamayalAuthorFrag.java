/*
 * Fetches the author list with a Volley POST and displays it through SamayalAuthorAdapter.
 * onCreateView inflates the layout and sets up the RecyclerView, and it starts a load only while
 * authorList is empty. The response handler parses "data" into header, dashboard list and ad
 * settings, and fills authorList, which the adapter shares. It then pushes the header image and
 * the ad spacing to the host SamayalAuthorDashboard and notifies the adapter. A failure while
 * nothing is loaded shows an error panel, whose try-again button calls retryLoad. The activity
 * field is set in onAttach and cleared in onDetach, and the callbacks check it so they skip work
 * after detachment.
 */
package com.dranevia.tamilcalendar.samayal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

public class SamayalAuthorFrag extends Fragment {
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
    private View rootView;

    private SamayalAuthorAdapter adapter;
    private Activity activity;
    private int authorCount;
    /**
     * Kept on the fragment instance, so the list survives view recreation and is shared with the
     * adapter by reference.
     */
    private ArrayList<SamayalItem> authorList = new ArrayList<>();
    private FrameLayout bgFrame;
    private Typeface typeface;
    private boolean englishView;
    private String imgUrl;
    /**
     * Header action defaults, replaced once a header is parsed.
     */
    private String actionType = "N0";
    private String actionData;
    /**
     * Default ad spacing, also used when the server returns an empty value.
     */
    private String adSpacing="0-0-0-0";

    public SamayalAuthorFrag() {
    }
    /**
     * On API 24 and above the two-argument fromHtml is used with legacy mode; older releases fall
     * back to the deprecated one-argument form, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Stores the position in the arguments bundle; this class never reads it back.
     */
    public static Fragment newInstance(int position) {
        Fragment fragment = new SamayalAuthorFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void loadAuthors(){
        // The base URL is resolved for the "OTC" key, and the endpoint path is appended.
        String url = new UrlProvider(getActivity()).resolveUrl("OTC");
        url+= "/apps/api/get_healthyfoods_authors.php";
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null activity means the fragment was detached, so the whole response
                        // is ignored, including the adapter refresh.
                        if(activity != null) {
                            // The spinner is hidden only on a first load, when nothing has been
                            // shown yet.
                            if (authorList.size() == 0)
                                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                            if (response != null) {
                                try {
                                    // Stays 0 if the package lookup fails; it is later used as the
                                    // key into adSettings.
                                    int versionCode = 0;
                                    try {
                                        PackageManager pMgr = activity.getPackageManager();
                                        PackageInfo info = pMgr.getPackageInfo(activity.getPackageName(), 0);
                                        versionCode = info.versionCode;
                                    } catch (PackageManager.NameNotFoundException nnfe) {
                                        nnfe.printStackTrace();
                                    }
                                    // getJSONObject and getJSONArray throw rather than return
                                    // null, so a missing data, dashboard, header, list or
                                    // adSettings key jumps straight to the catch below.
                                    JSONObject jObj_ = new JSONObject(response).getJSONObject("data");
                                    JSONObject jObj = null;
                                    JSONObject jObj_header = null;
                                    JSONArray jLsnewProd = null;
                                    jObj = jObj_.getJSONObject("dashboard");
                                    jObj_header = jObj_.getJSONObject("header");
                                    jLsnewProd = jObj.getJSONArray("list");
                                    JSONObject jObj_ad = jObj_.getJSONObject("adSettings");
                                    if (jObj_header != null) {
                                        // The header action and image are handed to the host
                                        // activity, which must be a SamayalAuthorDashboard or the
                                        // cast throws ClassCastException.
                                        JSONObject jActObj = jObj_header.getJSONObject("action");
                                        imgUrl = jObj_header.getString("imgUrl");
                                        actionType = jActObj.getString("actionType");
                                        actionData = jActObj.getString("data");
                                        ((SamayalAuthorDashboard) activity).setAuthorImage(actionType, actionData, imgUrl);
                                    }
                                    authorCount = jLsnewProd.length();
                                    // An empty list adds no items and also skips applying the ad
                                    // settings.
                                    if (authorCount != 0) {
                                        for (int i = 0; i < authorCount; i++) {
                                            JSONObject jObj_data = jLsnewProd.getJSONObject(i);
                                            SamayalItem samayalItem = new SamayalItem();
                                            // In Tamil view the display strings pass through
                                            // TextConverter; rsCount is stored raw in both
                                            // branches.
                                            if (!englishView) {
                                                samayalItem.setTitle(TextConverter.convert(jObj_data.getString("title")));
                                                samayalItem.setSubTitle(TextConverter.convert(jObj_data.getString("subTitle")));
                                                samayalItem.setAuthor(TextConverter.convert(jObj_data.getString("author")));
                                                samayalItem.setRsCount(jObj_data.getString("rsCount"));
                                                samayalItem.setSubText(TextConverter.convert(jObj_data.getString("subText")));
                                                samayalItem.setBtnText(TextConverter.convert(jObj_data.getString("btnText")));
                                            } else {
                                                samayalItem.setTitle(jObj_data.getString("title"));
                                                samayalItem.setSubTitle(jObj_data.getString("subTitle"));
                                                samayalItem.setAuthor(jObj_data.getString("author"));
                                                samayalItem.setRsCount(jObj_data.getString("rsCount"));
                                                samayalItem.setSubText(jObj_data.getString("subText"));
                                                samayalItem.setBtnText(jObj_data.getString("btnText"));
                                            }
                                            samayalItem.setAuthorId(jObj_data.getString("authorId"));
                                            samayalItem.setCatCode(jObj_data.getString("catCode"));
                                            samayalItem.setImgUrl(jObj_data.getString("imgUrl"));
                                            String canShowAuth = jObj_data.getString("canShowAuthInfo");
                                            samayalItem.setTextShare(jObj_data.getString("textShare"));
                                            samayalItem.setCanShowContactInfo(jObj_data.getString("canShowContactInfo"));
                                            // The contact, email and info objects are read only
                                            // when canShowAuthInfo is "Y" and are kept as JSON
                                            // strings; otherwise those fields stay unset, even if
                                            // canShowContactInfo is "Y".
                                            if(canShowAuth.equalsIgnoreCase("Y")){
                                                JSONObject jCont = jObj_data.getJSONObject("aContact");
                                                JSONObject jEmail = jObj_data.getJSONObject("aEmail");
                                                JSONObject jaInfo = jObj_data.getJSONObject("aInfo");
                                                samayalItem.setAuthorContact(jCont.toString());
                                                samayalItem.setAuthorEmail(jEmail.toString());
                                                samayalItem.setAuthorInfo(jaInfo.toString());
                                            }
                                            samayalItem.setCanShowAuthInfo(canShowAuth);
                                            // Items are appended one by one. If parsing throws on
                                            // the third entry, the first two stay in the list, so
                                            // the catch does not show the error panel.
                                            authorList.add(samayalItem);
                                        }
                                        if(jObj_ad != null){
                                            // The spacing is looked up by the app's version code
                                            // as a string key, e.g. version code 45 reads
                                            // adSettings["45"]; a missing key throws
                                            // JSONException.
                                            adSpacing = jObj_ad.getString(String.valueOf(versionCode));
                                            if(adSpacing == null || adSpacing.isEmpty())
                                                adSpacing = "0-0-0-0";
                                            ((SamayalAuthorDashboard) activity).applyAdStatus(adSpacing);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // The error panel is shown only if nothing was loaded before;
                                    // otherwise the existing rows stay visible.
                                    if (authorList.size() == 0) {
                                        showError();
                                    }
                                }
                            }else{
                                if (authorList.size() == 0) {
                                    showError();
                                }
                            }
                            // Runs after every handled response. The adapter is assigned in
                            // onCreateView right after loadAuthors returns, and Volley delivers
                            // responses asynchronously on the main thread, so it is set by then.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows the error panel only when no authors are loaded yet.
                if(activity != null)
                    if (authorList.size() == 0)
                    showError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
                Map<String, String> params = new HashMap<String, String>();
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                return params;
            }
        };
        // Add the request to the RequestQueue.

        VolleyManager.getInstance(activity).addRequestWithTag(
                myReq, "SAMAYAL_AUTHOR_URL");
    }


    /**
     * Does nothing once authors are loaded. Otherwise it swaps the error panel for the spinner and
     * fetches again.
     */
    public void retryLoad(){
        if (authorList.size() == 0) {
            rootView.findViewById(R.id.progress_async)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            loadAuthors();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the network callbacks can reach the host and test whether the fragment is still
        // attached.
        this.activity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read on every view creation, so the fragment's view and its new adapter follow the
        // current language preference.
        englishView = prefs.getBoolean("ENGLISH_VIEW",false);
        rootView = inflater.inflate(R.layout.samayal_listing_parallax,container,false);
        bgFrame = rootView.findViewById(R.id.frag_bg);
        bgFrame.setBackgroundColor(ContextCompat.getColor(activity,R.color.card_view_bg));
        recyclerView = rootView
                .findViewById(R.id.frag_scrollableview);

        LinearLayoutManager llm = new LinearLayoutManager(activity.getBaseContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        TextView tryAgainBtn = rootView.findViewById(R.id.tryagain);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        // When the view is recreated with data already loaded, the list is reused without a new
        // request and the spinner is hidden at once.
        if (authorList.size() == 0)
            loadAuthors();
        else
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        // The adapter gets the same list instance that loadAuthors appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new SamayalAuthorAdapter(activity,authorList);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field makes pending network callbacks skip their work.
        activity = null;
    }

    public void showError(){
        // rootView is also checked, because showError can run from a callback before or after the
        // view exists.
        if(activity !=null && rootView != null) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
            rootView.findViewById(R.id.onloaderror).setVisibility(
                    View.VISIBLE);
            TextView errorTextMsg = rootView
                    .findViewById(R.id.set_error_msg);
            TextView tryAgainBtn = rootView.findViewById(R.id.tryagain);
            // Only the Tamil view swaps in the Bamini typeface and Tamil strings. The typeface is
            // fetched once and cached in the field; the English view keeps the layout's own text.
            if(!englishView) {
                if(typeface == null)
                    typeface =  TypefaceCache.getTypeface("fonts/Bamini.ttf",activity);
                errorTextMsg.setTypeface(typeface, Typeface.BOLD);
                tryAgainBtn.setTypeface(typeface, Typeface.BOLD);
                errorTextMsg.setText(activity.getResources().getString(
                        R.string.NOINTERNET));
                tryAgainBtn
                        .setText(toSpanned(activity.getResources().getString(
                                R.string.tryagain)));
            }
        }
    }

}
