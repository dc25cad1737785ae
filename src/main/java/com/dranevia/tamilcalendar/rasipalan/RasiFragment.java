/*
 * Shows the horoscope page of one rasi in a WebView, using the index, code and analytics label
 * passed in its arguments. loadRasiData reads the cached row from AppDataStore and compares its
 * version with the version for this code in the default preferences under RASI_DATA_VERSION. When
 * they match, the cached HTML is rendered through loadWebContent. Otherwise fetchRasiData posts to
 * the server, saves every returned entry and the version settings, then reads this fragment's row
 * again. The canFetch flag holds back a second fetch while one is running, unless the
 * CAN_CALL_RASIPALAN preference is "Y". Taps on links in the page are routed by hash markers in
 * the URL, and the share text is passed to the host RasiActivity.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RasiFragment extends Fragment {
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private int position = 0;
    private int rasiIndex = 0;
    private String rasiCode;
    private String analyticsValue;
    private String rasiContent;
    private String shareText = "";
    private TextView tryAgainButton;
    /**
     * False from the start of fetchRasiData until its success or error callback runs; while false,
     * loadRasiData fetches only if the CAN_CALL_RASIPALAN preference is "Y".
     */
    private boolean canFetch = true;
    /**
     * Created and opened in loadRasiData; the fetch response reopens this same instance, so
     * loadRasiData must have run before fetchRasiData.
     */
    private AppDataStore articleDb;
    private boolean visibleToUser = false;
    private AnalyticsTracker analyticsTracker;

    /**
     * The bundle needs the keys "position", "index", "code" and "analyticsValue", because onCreate
     * reads them from getArguments without a null check.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragmentFirst = new RasiFragment();
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }

    /**
     * Runs each time rasiContent is ready, so the JavaScript bridge (exposed to page scripts as
     * "webPages"), the client and the tracker are set up again on every render.
     */
    public void loadWebContent(View rootView) {
        // Init JavaScript interface to use Android source code
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "webPages");
        webView.getSettings().setDomStorageEnabled(true);
        analyticsTracker = new AnalyticsTracker(getActivity());
        // Hides the WebView and shows the progress bar while a page loads, then swaps them back
        // once it has finished.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Everything except the marker becomes the shared text, and "%23" is turned back
                // into '#'; for example "Hello%23tag#share" is shared as "Hello#tag".
                if (url.contains("#share")) {
                    analyticsTracker.logCustomEvent("RASI_PALAN",
                            analyticsValue + "_button_press",
                            "SHARE_" + analyticsValue, 0);
                    String shareValue = url.replace("#share", "").replace("%23", "#");
                    requireActivity().startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, shareValue));
                    return true;
                } else if (url.contains("#blank")) {
                    url = url.replace("#blank", "");
                    analyticsTracker.logCustomEvent("RASI_PALAN",
                            analyticsValue + "_link_click",
                            url, 0);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ReadGeneral.startActivitySafely(requireContext(), browserIntent);
                }
                if (url.contains("#store")) {
                    url = url.replace("#store", "");
                    url = url.replace("https://", "");
                    url = url.replace("http://", "");
                    url = url.replace("/", "");
                    analyticsTracker.logCustomEvent("RASI_PALAN",
                            analyticsValue + "_link_click",
                            url, 0);
                    ReadGeneral.startActivitySafely(requireContext(), new Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse("market://details?id=" + url)));
                }

                // Returning false lets the WebView load the URL inside the page itself.
                if (url.contains("#self")) {
                    url = url.replace("#self", "");
                    analyticsTracker.logCustomEvent("RASI_PALAN",
                            analyticsValue + "_link_click",
                            url, 0);
                    return false;
                }
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ReadGeneral.startActivitySafely(requireContext(), browserIntent);
                }
                if (url.contains("#inappself")) {
                    url.replace("#inappself", "");
                    return false;
                }
                // Any URL not handled above is consumed, so the WebView never moves to an unmarked
                // link.
                return true;
            }
        });
        // The asset base URL lets relative images, scripts and styles in the HTML resolve to files
        // bundled with the app.
        webView.loadDataWithBaseURL("file:///android_asset/", rasiContent, "text/html", "UTF-8", null);
    }

    /**
     * Decides between cached content and a network fetch. Any exception is printed and leaves the
     * view as it was.
     */
    public void loadRasiData() {
        try {
            articleDb = new AppDataStore(getContext(), getActivity());
            articleDb.openDatabase();
            HashMap<String, String> rasiValues = articleDb.getRasipalan(rasiIndex, rasiCode);
            SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
            // A value of "Y" forces a fetch even while canFetch is false; a successful fetch
            // writes "N" back.
            String rasiPalanChange = prefs.getString("CAN_CALL_RASIPALAN", "N");
            if (rasiPalanChange == null) {
                rasiPalanChange = "";
            }
            // An empty map means no row is stored yet for this index and code.
            if (rasiValues.isEmpty()) {
                if (canFetch || rasiPalanChange.equalsIgnoreCase("Y")) {
                    fetchRasiData();
                }
            } else {
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // Without a saved server version each default key is 1; getInt(rasiCode) throws
                // for a code that is missing from the object, which is caught below and shows
                // nothing.
                String rasiDataForVersionString = sharedPref.getString("RASI_DATA_VERSION", "{\"D\":1,\"M\":1,\"Y\":1}");
                JSONObject rasiDataForVersion = null;
                try {
                    rasiDataForVersion = new JSONObject(rasiDataForVersionString);

                    // For example, a cached version of 3 with {"D":3} stored and code "D" renders
                    // the cache, while {"D":4} starts a fetch; a version that is not a number
                    // falls to the outer catch.
                    int rasiVal = Integer.parseInt(rasiValues.get("version"));
                    int t = rasiDataForVersion.getInt(rasiCode);
                    if (rasiVal == t) {
                        rasiContent = rasiValues.get("rasiContent");
                        shareText = rasiValues.get("shareText");
                        if (getUserVisibleHint()) {
                            ((RasiActivity) getActivity()).setShareText(shareText);
                        }
                        // A blank cached page is treated like missing data and brings up the error
                        // view instead of an empty WebView.
                        if (rasiContent.trim().isEmpty()) {
                            rasiContent = getResources().getString(R.string.nodata_tm);
                            showLoadError();
                        } else if (rootView != null) {
                            loadWebContent(rootView);
                        }
                    } else {
                        if (canFetch || rasiPalanChange.equalsIgnoreCase("Y")) {
                            fetchRasiData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            articleDb.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before onCreateView has inflated the layout.
     */
    public void showLoadError() {
        if (rootView != null) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            View loadError = rootView.findViewById(R.id.onloaderror);
            loadError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        rasiIndex = getArguments().getInt("index");
        rasiCode = getArguments().getString("code");
        analyticsValue = getArguments().getString("analyticsValue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views are bound before loadRasiData runs, so cached content can render straight away
        // and the error view can be found.
        rootView = inflater.inflate(R.layout.rasipalan_webview, container, false);
        tryAgainButton = rootView.findViewById(R.id.tryagain);
        progressBar = rootView.findViewById(R.id.webview_progress);
        webView = rootView.findViewById(R.id.webViewID);
        // Retry hides the error, shows the progress bar and runs the whole cache-or-fetch path
        // again.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View loadError = rootView.findViewById(R.id.onloaderror);
                loadError.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadRasiData();
            }
        });
        loadRasiData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getView() != null) {
            visibleToUser = true;
            ((RasiActivity) getActivity()).setShareText(shareText);
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Sends a POST request through the shared Volley queue; the results reach the UI only through
     * the callbacks below.
     */
    public void fetchRasiData() {
        canFetch = false;
        UrlProvider serverConfig = new UrlProvider(getActivity());
        String url = serverConfig.resolveUrl("RASI") + "/apps/api/get_rasidetails.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a retry is still possible even if the
                        // response proves malformed.
                        canFetch = true;
                        if (response != null) {
                            articleDb.openDatabase();
                            JSONObject rasiResult;
                            try {
                                rasiResult = new JSONObject(response);
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                JSONObject sectionSettings = rasiResult.getJSONObject("sectionSettings");
                                // Saves the version numbers and section settings that loadRasiData
                                // and other screens compare against, plus the update time.
                                int rasiDataVersion = rasiResult.getInt("RASI_CLEAR_DATA_VERSION");
                                sharedPref.edit().putInt("RASI_CLEAR_DATA_VERSION", rasiDataVersion).apply();
                                sharedPref.edit().putString("RASI_DATA_VERSION", rasiResult.getJSONObject("RASI_DATA_VERSION").toString()).apply();
                                sharedPref.edit().putString("RASI_SETTINGS", sectionSettings.toString()).apply();
                                sharedPref.edit().putLong("RASI_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
                                SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                                prefs.edit().putString("CAN_CALL_RASIPALAN", "N").apply();
                                // Every entry in the array is saved, not only this rasi, so other
                                // rasi pages can render from the cache without their own fetch.
                                JSONArray rasiJsonArray = rasiResult.getJSONArray("data");
                                int arrayCount = rasiJsonArray.length();
                                for (int i = 0; i < arrayCount; i++) {
                                    JSONObject rasiObject = rasiJsonArray.getJSONObject(i);
                                    articleDb.saveRasipalan(rasiObject.getInt("rasiIndex"),
                                            rasiObject.getString("code"),
                                            rasiObject.getInt("version"),
                                            rasiObject.getString("content"),
                                            rasiObject.getString("shareText"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Read again even after a JSONException, so any entries saved before
                            // the failure can still be shown.
                            HashMap<String, String> rasiValues = articleDb.getRasipalan(rasiIndex, rasiCode);
                            if (!rasiValues.isEmpty()) {
                                rasiContent = rasiValues.get("rasiContent");
                                shareText = rasiValues.get("shareText");
                                if (getUserVisibleHint()) {
                                    ((RasiActivity) getActivity()).setShareText(shareText);
                                }
                                if (rootView != null) {
                                    loadWebContent(rootView);
                                }
                            } else {
                                rasiContent = getResources().getString(R.string.nodata_tm);
                                showLoadError();
                            }
                            articleDb.closeDatabase();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows the retry view and allows a new fetch.
                canFetch = true;
                rasiContent = getResources().getString(R.string.nodata_tm);
                showLoadError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider deviceInfo = new UserInfoProvider(requireActivity());
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                params.put("selectedRasi", String.valueOf(rasiIndex));
                params.put("code", String.valueOf(rasiCode));
                return params;
            }
        };
        // The "RASI" tag groups this request in the queue so it can be cancelled by tag.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(stringRequest, "RASI");
    }
}
