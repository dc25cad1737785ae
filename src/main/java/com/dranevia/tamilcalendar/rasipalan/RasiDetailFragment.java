/*
 * Shows one rasi's forecast as HTML in a WebView. The content comes from the local AppDataStore
 * cache, and the fragment falls back to a POST to the server when the cache is empty or its stored
 * version no longer matches the latest version map. loadData is the single entry point and runs
 * from onCreateView and from the retry button. fetchFromServer sends the request, and
 * parseResponse saves every returned item, refreshes the version and settings preferences, then
 * re-reads this fragment's own entry. setupWebView renders rasiData and routes link taps by their
 * hash tag, while the firstCall flag and the CAN_CALL_RASIPALAN preference together decide whether
 * a server call is allowed.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RasiDetailFragment extends Fragment {

    private WebView webView;
    private int position = 0;
    /**
     * Sent to the server as selectedRasi, and used together with rasiCode as the cache key.
     */
    private int index = 0;
    private ProgressBar progressBar;

    private AnalyticsTracker analytics;
    private TextView retryButton;
    private View rootView;
    /**
     * Both part of the cache key and the key looked up in the RASI_DATA_VERSION JSON; the default
     * version object holds keys D, M and Y.
     */
    private String rasiCode;
    /**
     * Prefix for the analytics event names logged when links are tapped.
     */
    private String analyticsValue;
    private AppDataStore appDataStore;
    /**
     * HTML handed to the WebView; on failure it holds the try-later string instead.
     */
    private String rasiData;
    private String shareText = "";
    /**
     * While true, loadData may fetch even if CAN_CALL_RASIPALAN is not "Y". It is cleared when a
     * request starts and set again on success or error.
     */
    private boolean firstCall = true;
    private boolean isVisible = false;

    /**
     * The bundle must carry the keys read in onCreate: position, index, code and analyticsValue.
     */
    public static Fragment newInstance(Bundle bundle) {
        RasiDetailFragment myFragment = new RasiDetailFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing int key reads as 0 and a missing string key as null. With no arguments bundle
        // at all, these calls throw.
        position = bundle.getInt("position");
        index = bundle.getInt("index");
        rasiCode = bundle.getString("code");
        analyticsValue = bundle.getString("analyticsValue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                R.layout.layout_rasi_detail, container, false);

        retryButton = rootView.findViewById(R.id.rasi_detail_retry_button);
        progressBar = rootView.findViewById(R.id.rasi_detail_progress_bar);
        webView = rootView.findViewById(R.id.rasi_detail_webview);
        retryButton.setOnClickListener(this::onRetryClick);

        // Runs after the views are bound, because setupWebView and showError touch webView and
        // progressBar and check rootView.
        loadData();

        return rootView;
    }

    /**
     * Hides the error panel and reruns the whole loadData path, which can still be served from the
     * cache if valid data has arrived meanwhile.
     */
    private void onRetryClick(View view) {
        rootView.findViewById(R.id.rasi_detail_error_container).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * Resetting firstCall lets the next loadData, for example from retry, fetch again even when
     * CAN_CALL_RASIPALAN is "N".
     */
    private void onError(VolleyError error) {
        firstCall = true;
        rasiData = getResources().getString(R.string.try_later_text);
        showError();
    }

    /**
     * Clears firstCall before queuing, so a loadData that runs while this request is pending
     * fetches again only if CAN_CALL_RASIPALAN is "Y".
     */
    public void fetchFromServer() {
        firstCall = false;
        UrlProvider urlProvider = new UrlProvider(this.getActivity());
        String url = urlProvider.getUrlForKey("RASI") + "/apps/api/get_rasidetails.php";

        StringRequest rasiDataRequest = new StringRequest(Request.Method.POST, url, response -> parseResponse(response), this::onError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfoProvider = new UserInfoProvider(requireActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("selectedRasi", String.valueOf(RasiDetailFragment.this.index));
                // If rasiCode is null, String.valueOf sends the text "null".
                params.put("code", String.valueOf(rasiCode));
                return params;
            }
        };

        VolleyManager.getInstance(this.getActivity()).addRequestWithTag(rasiDataRequest, "RASI");
    }

    @SuppressWarnings("deprecation")
    public void setupWebView(View view) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "webPages");
        webView.getSettings().setDomStorageEnabled(true);

        analytics = new AnalyticsTracker(this.getActivity());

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

            // The tag appended to a link (#share, #blank, #store, ...) decides how it is handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The tag is stripped first and any encoded %23 is then turned back into '#', so
                // "page%23part#share" is shared as "page#part".
                if (url.contains("#share")) {
                    analytics.logCustomEvent("RASI_PALAN", analyticsValue + "_button_press", "SHARE_" + analyticsValue, 0L);
                    url = url.replace("#share", "");
                    url = url.replace("%23", "#");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    String title = getString(R.string.share_info);
                    Intent chooser = Intent.createChooser(shareIntent, title);
                    requireActivity().startActivity(chooser);
                    return true;
                }

                // The checks are not chained with else, so after opening externally control falls
                // through the remaining checks and normally ends at return true, which keeps the
                // WebView where it is.
                if (url.contains("#blank")) {
                    url = url.replace("#blank", "");
                    analytics.logCustomEvent("RASI_PALAN", analyticsValue + "_link_click", url, 0L);

                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ReadGeneral.startActivitySafely(requireContext(), urlIntent);
                }

                if (url.contains("#store")) {
                    url = url.replace("#store", "");
                    url = url.replace("https://", "");
                    url = url.replace("http://", "");
                    url = url.replace("/", "");
                    analytics.logCustomEvent("RASI_PALAN", analyticsValue + "_link_click", url, 0L);
                    ReadGeneral.startActivitySafely(requireContext(), new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + url)));
                }
                // Returning false lets the WebView load the link as it received it; the stripped
                // value is used only for the logged event.
                if (url.contains("#self")) {
                    url = url.replace("#self", "");
                    analytics.logCustomEvent("RASI_PALAN", analyticsValue + "_link_click", url, 0L);
                    return false;
                }
                // Same external open as #blank, but without logging an analytics event.
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ReadGeneral.startActivitySafely(requireContext(), urlIntent);
                }
                // Loads in place like #self, without logging.
                if (url.contains("#inappself")) {
                    url = url.replace("#inappself", "");
                    return false;
                }
                // Untagged links, and those already handed to another app, are consumed so the
                // WebView does not navigate.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });
        webView.loadDataWithBaseURL("file:///android_asset/", rasiData, "text/html", "UTF-8", null);
    }

    /**
     * Reads the cached entry for (index, rasiCode) and chooses one of three outcomes: render it,
     * fetch it, or do nothing. With an empty cache, firstCall false and the flag "N", nothing is
     * fetched and the view stays as it is.
     */
    public void loadData() {
        try {
            // This appDataStore is also used by parseResponse, so loadData must run before any
            // response arrives.
            appDataStore = new AppDataStore(getContext(), getActivity());
            appDataStore.openDatabase();
            HashMap<String, String> data = appDataStore.getRasipalan(index, rasiCode);
            Context context = requireActivity();
            SharedPreferences preferences = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
            String canCallRasi = preferences.getString("CAN_CALL_RASIPALAN", "N");

            // The empty string keeps the equalsIgnoreCase calls below from throwing.
            if (canCallRasi == null) {
                canCallRasi = "";
            }

            if (data.isEmpty()) {
                // On the first load with an empty cache this fetches. A later call while a request
                // is pending fetches only when the preference is "Y".
                if (firstCall || canCallRasi.equalsIgnoreCase("Y")) {
                    fetchFromServer();
                }
            }

            else  {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                try {
                    // Cached content is used only while its version matches the latest known one for this code.
                    JSONObject versions = new JSONObject(defaultPrefs.getString("RASI_DATA_VERSION", "{\"D\":1,\"M\":1,\"Y\":1}"));
                    // For example, a stored version of 3 against {"D":4,...} with rasiCode "D" is
                    // a mismatch, which leads to a refetch if allowed. A non-numeric version
                    // throws here and is caught by the outer handler, while a rasiCode missing
                    // from the map is caught by the inner one, and in that case no fetch happens.
                    int tamil_version = Integer.parseInt(data.get("version"));
                    if (tamil_version == versions.getInt(rasiCode)) {
                        rasiData = data.get("rasiContent");
                        shareText = data.get("shareText");
                        // Only the visible page hands its share text to the host. The cast
                        // requires the host activity to be a RasiActivity.
                        if(this.getUserVisibleHint()){
                            ((RasiActivity) getActivity()).setShareText(shareText);
                        }
                        // Blank cached content shows the retry panel rather than an empty page.
                        if (rasiData.trim().isEmpty()) {
                            rasiData = getResources().getString(R.string.try_later_text);
                            showError();
                        } else {
                            if (rootView != null)
                                setupWebView(rootView);
                        }
                    } else if (firstCall || canCallRasi.equalsIgnoreCase("Y")) {
                        fetchFromServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The connection is closed after reading; parseResponse reopens it when the server
            // answers.
            appDataStore.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before onCreateView has set rootView.
     */
    public void showError() {
        if (rootView != null) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.rasi_detail_error_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores, in order: the clear version, the version map, the section settings and the update
     * time. It then sets CAN_CALL_RASIPALAN to "N" and saves each item. A JSONException stops at
     * the failing step, and whatever was saved before it stays. Because the version map is written
     * along with the items, later loadData calls compare cached entries against the new map.
     */
    private void parseResponse(String response) {
        firstCall = true;
        if (response != null) {
            appDataStore.openDatabase();
            JSONArray array = null;
            try {
                JSONObject object = new JSONObject(response);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                JSONObject settings = object.getJSONObject("sectionSettings");
                int clearVal = object.getInt("RASI_CLEAR_DATA_VERSION");
                preferences.edit().putInt("RASI_CLEAR_DATA_VERSION", clearVal).apply();
                JSONObject versionJson = object.getJSONObject("RASI_DATA_VERSION");
                preferences.edit().putString("RASI_DATA_VERSION", versionJson.toString()).apply();
                preferences.edit().putString("RASI_SETTINGS", settings.toString()).apply();
                long timestamp = System.currentTimeMillis();
                preferences.edit().putLong("RASI_LAST_UPDATED_TIME", timestamp).apply();
                Context context = requireActivity();
                SharedPreferences prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                prefs.edit().putString("CAN_CALL_RASIPALAN", "N").apply();
                array = object.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    appDataStore.saveRasipalan(item.getInt("rasiIndex"),item.getString("code"), item.getInt("version"), item.getString("content"),item.getString("shareText"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Re-reads this fragment's own entry from the store rather than scanning the response,
            // and shows it without comparing versions. If the entry is missing, the try-later
            // panel is shown.
            HashMap<String, String> data = appDataStore.getRasipalan(index, rasiCode);
            if (!data.isEmpty()) {
                rasiData = data.get("rasiContent");
                shareText = data.get("shareText");
                if(this.getUserVisibleHint()){
                    ((RasiActivity) getActivity()).setShareText(shareText);
                }
                if (rootView != null)
                    setupWebView(rootView);
            } else {
                rasiData = getResources().getString(R.string.try_later_text);
                showError();
            }
            appDataStore.closeDatabase();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            isVisible = true;
            ((RasiActivity) getActivity()).setShareText(shareText);
        } else {
            isVisible = false;
        }
    }
}
