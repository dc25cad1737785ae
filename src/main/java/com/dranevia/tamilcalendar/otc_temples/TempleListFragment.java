/*
 * Lists the temples for one tab code, paging either from a server by Volley POST or, when the
 * device is offline, from a local offline table ten rows at a time. The first time the tab is
 * visible, from setUserVisibleHint or onCreateView, it checks connectivity once and picks a mode.
 * Online, it wipes this tab's cached rows, fetches page after page and saves each row offline.
 * Offline, it reads pages through AsyncTasks. The items list backs the adapter, and a trailing
 * null in it marks a loading footer that each completion path removes before appending or
 * stopping. Taps open a content screen over a rebuilt shared list with ad placeholders mixed in,
 * open a web page, or show a details dialog parsed from JSON.
 */
package com.dranevia.tamilcalendar.otc_temples;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.AudioPlaylist;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempleListFragment extends Fragment implements TempleCallbacks.OnTempleClickListener {

    private Activity activity;
    private String tabCode;
    /**
     * True when either the yearly subscription flag or the donated flag is set in the app's named
     * preferences; when true, populateListWithAds adds no ad placeholders.
     */
    private boolean subscribed;
    /**
     * Selects the English or Tamil string resources and the "en" or "tm" language key used when
     * saving and reading offline rows.
     */
    private boolean english;
    /**
     * Built by showTempleDetails and read later by the dialog's share button, so it must be set
     * before the dialog is shown.
     */
    private String shareText;
    /**
     * "Y" while more pages may exist. A server response overwrites it, and an empty offline page
     * sets it to "N", after which onLoadMore does nothing.
     */
    private String loadMore = "Y";
    /**
     * Server paging cursor, sent as the startIndex parameter and replaced by the response's
     * endIndex after each successful page.
     */
    private int startIndex = 0;
    private FrameLayout background;
    /**
     * Shared with the adapter, so every change here is followed by an adapter notify. While a page
     * loads, the last element is a null footer.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds only the most recent server page: it is cleared on each successful response and then
     * appended to items by appendLoadedItems.
     */
    private ArrayList<Object> newItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tryAgainView;
    /**
     * Together with loaded, ensures the first load runs once, whether the tab becomes visible
     * before or after its view exists.
     */
    private boolean visible = false;
    private boolean loaded = false;
    private String tableName = "temples";

    private TempleListAdapter adapter;
    private AppDataStore database;
    private Handler handler = new Handler();

    private int nativeAdsItemCount = 5;
    private SharedPreferences prefs;
    /**
     * Per instance, so each tab keeps its own online or offline paging.
     */
    private boolean online;
    /**
     * Read by the website click listener when it fires, so it always reflects the dialog that was
     * opened last.
     */
    private String website;
    /**
     * Read by the mail click listener to build a mailto URI.
     */
    private String email;
    private View rootView;

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new TempleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests the page that starts at startIndex for tabCode. Volley delivers the response on the
     * main thread, so the listeners can touch items and the adapter directly. Does nothing when
     * the fragment is detached.
     */
    public void fetchTempleList() {

        if (activity != null) {
            UrlProvider serverConfig = new UrlProvider(activity);
            String url = serverConfig.resolveUrl("OTC") + "/apps_v1/api/get_temple_list.php";
            StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The fragment may have been detached while the request was in flight;
                            // in that case the response is dropped.
                            if (activity != null) {
                                if (response != null && !response.isEmpty()) {
                                    try {
                                        JSONObject json = new JSONObject(response);

                                        JSONObject data = json.getJSONObject("data");

                                        // Both cursor fields are read before the list, so a
                                        // response that lacks them throws before any row is saved.
                                        loadMore = data.getString("loadMore");
                                        startIndex = data.getInt("endIndex");

                                        JSONArray array = data.getJSONArray("list");

                                        int num = array.length();

                                        newItems.clear();

                                        // The finally block closes the database even when a
                                        // missing JSON field throws halfway through the loop.
                                        database.openDatabase();
                                        try {
                                        for (int i = 0; i < num; i++) {

                                            //Create an object for POJO/Bean class
                                            TempleItem2 temple = new TempleItem2();

                                            //Get each JSONObject from JSONArray
                                            JSONObject templeJson = array.getJSONObject(i);

                                            // getString throws JSONException on any missing key,
                                            // which abandons the whole page. Rows saved before the
                                            // failing one stay in the offline table, but none of
                                            // this page reaches items.
                                            String articleCode = templeJson.getString("code");

                                            temple.setCode(articleCode);
                                            temple.setTempleName(templeJson.getString("templeName"));
                                            temple.setLocation(templeJson.getString("location"));
                                            temple.setWebUrl(templeJson.getString("webUrl"));
                                            temple.setInfo(templeJson.getString("info"));
                                            temple.setTempleImage(templeJson.getString("t_img"));
                                            temple.setViewsCount(templeJson.getString("viewsCount"));
                                            temple.setViewType(templeJson.getString("viewType"));
                                            temple.setTrackingUrl(templeJson.getString("temple_tracking_url"));
                                            temple.setTempleApiCanTrack(templeJson.getString("temple_api_cantrack"));
                                            temple.setTempleACanTrack(templeJson.getString("temple_a_cantrack"));
                                            temple.setTempleAData(templeJson.getString("temple_a_data"));

                                            newItems.add(temple);

                                            // Stores the raw row JSON under the key tabCode_code;
                                            // for example, tab "T1" and code "42" give "T1_42".
                                            database.saveOfflineList(tableName, tabCode, templeJson.toString(), english ? "en" : "tm", tabCode + "_" + articleCode);
                                        }
                                        } finally {
                                            database.closeDatabase();
                                        }
                                        // Runs only after every row parsed, so the adapter sees
                                        // the page all at once.
                                        appendLoadedItems();
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        // With nothing on screen, the error view is shown;
                                        // otherwise only the loading footer is removed, and the
                                        // rows already shown remain.
                                        if (items.size() == 0)
                                            showLoadError();
                                        else
                                            dropLoadingFooter();
                                    }
                                } else {
                                    if (items.size() == 0)
                                        showLoadError();
                                    else
                                        dropLoadingFooter();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (activity != null) {
                                // On a network or server error with rows already shown, the
                                // trailing footer is removed and the list stays usable for another
                                // load-more attempt.
                                if (items.size() == 0) {
                                    showLoadError();
                                } else {

                                    if (items.size() != 0) {
                                        items.remove(items.size() - 1);
                                        adapter.notifyItemRemoved(items.size());
                                    }

                                    adapter.notifyDataSetChanged();
                                    // Clears the adapter's loading state so that scrolling can
                                    // trigger onLoadMore again.
                                    adapter.setLoaded();
                                }
                            }
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    // Called when Volley builds the request body, so startIndex is read at send
                    // time rather than when the request was created.
                    UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appDetails", deviceInfo.getAppInfoJson());
                    params.put("userDetails", deviceInfo.getUserInfoJson());
                    params.put("startIndex", String.valueOf(startIndex));
                    params.put("tabCode", tabCode);

                    return params;
                }
            };

            // Requests are queued under the "TEMPLE_LIST" tag.
            VolleyManager.getInstance(activity).addRequestWithTag(strRequest, "TEMPLE_LIST");
        }
    }

    /**
     * Builds and shows a dialog from a temple's details JSON string. If parsing fails, the
     * exception is caught and the dialog still shows, with its static labels and the OK and share
     * buttons.
     */
    public void showTempleDetails(String cc) {

        JSONObject detailsJson = null;

        final Dialog articleDetails = new Dialog(activity, android.R.style.Theme_Dialog);
        articleDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        articleDetails.setContentView(R.layout.temple_info_details);

        TextView popup_title = articleDetails.findViewById(R.id.popup_title);
        TextView email = articleDetails.findViewById(R.id.email);
        TextView cancelbtn = articleDetails.findViewById(R.id.cancelbtn);
        TextView openinghour_title = articleDetails.findViewById(R.id.openinghour_title);

        popup_title.setText(getResources().getString(english ? R.string.otc_temple_details_en : R.string.otc_temple_details));
        email.setText(getResources().getString(english ? R.string.otc_email_en : R.string.otc_email));
        cancelbtn.setText(getResources().getString(english ? R.string.otc_ok_en : R.string.otc_ok));
        openinghour_title.setText(getResources().getString(english ? R.string.otc_time_en : R.string.otc_time));

        try {

            String templeName = "";
            String address = "";
            String contact = "";
            String timing = "";
            String website = "";
            String splInfo = "";
            String details = "";

            // Reset before parsing so the click handlers, which read these fields, never use the
            // previous temple's website, email or share text.
            this.website = "";
            this.email = "";
            shareText = "";

            detailsJson = new JSONObject(cc);

            // optString returns an empty string for a missing key, so these two fields are
            // optional. Every getString below is required, and a missing one skips the rest of the
            // setup.
            splInfo = detailsJson.optString("splInfo").trim();
            details = detailsJson.optString("temple_dp_details").trim();

            timing = detailsJson.getString("timing").trim();
            website = detailsJson.getString("website").trim();
            this.email = detailsJson.getString("email").trim();
            address = detailsJson.getString("address").trim();
            contact = detailsJson.getString("contact").trim();
            templeName = detailsJson.getString("templeName").trim();

            // Without a temple-specific link, the share text ends with the app promo URL after a
            // blank line.
            String url = details.isEmpty() ? "\n\n" + getString(R.string.app_promo_url) : details;

            // "NLN" inside a value stands for a line break; for example, address "1 Main
            // StNLNChennai" is shared as "1 Main St" and "Chennai" on separate lines.
            shareText = templeName + "\n" + address.replace("NLN", "\n") + "\n" + timing.replace("NLN", "\n") + "\n" + url;

            // Any special info is placed before the name so that it opens the shared message.
            shareText = splInfo.isEmpty() ? shareText : splInfo.replace("NLN", "\n") + "\n" + shareText;

            this.website = website;

            // Splits comma-separated numbers and drops blank entries without trimming the kept
            // ones; for example, "123, ,456" gives "123" and "456".
            String[] words = contact.split(",");

            int word_length = words.length;

            ArrayList<String> phoneNo_array = new ArrayList<>();
            for (int i = 0; i < word_length; i++) {
                if (!(words[i].trim().equalsIgnoreCase(""))) {
                    phoneNo_array.add(words[i]);
                }
            }

            TextView templenameview = articleDetails.findViewById(R.id.templenameview);
            TextView address_view = articleDetails.findViewById(R.id.address);
            RelativeLayout website_layout = articleDetails.findViewById(R.id.website);
            RelativeLayout timing_layout = articleDetails.findViewById(R.id.openinghour_container);
            TextView website_view = articleDetails.findViewById(R.id.website_url);
            TextView timing_view = articleDetails.findViewById(R.id.openinghour);

            if (!(this.website.equalsIgnoreCase(""))) {
                website_view.setText(this.website);

                website_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(TempleListFragment.this.website.toString().trim()));
                        startActivity(intent);
                    }
                });
            } else {
                website_layout.setVisibility(View.GONE);
                articleDetails.findViewById(R.id.web_border).setVisibility(View.GONE);
            }
            timing_view.setText(timing.replace("NLN", "\n").trim());

            templenameview.setText(templeName.replace("NLN", "\n"));
            address_view.setText(address.replace("NLN", "\n"));

            LinearLayout linearlayoutwithphonone = articleDetails.findViewById(R.id.phoneone);
            LinearLayout linearlayoutwithphonetwo = articleDetails.findViewById(R.id.phonetwo);

            LinearLayout email_layout = articleDetails.findViewById(R.id.mail);
            TextView textViewwithphonenone = articleDetails.findViewById(R.id.textViewPhoneone);
            TextView textViewwithphonetwo = articleDetails.findViewById(R.id.textViewPhonetwo);

            // At most two numbers are shown. A third or later number is parsed but never
            // displayed.
            if (!phoneNo_array.isEmpty()) {

                if (phoneNo_array.size() == 1) {
                    linearlayoutwithphonone.setVisibility(View.VISIBLE);
                    linearlayoutwithphonetwo.setVisibility(View.GONE);
                    textViewwithphonenone.setText(phoneNo_array.get(0));
                }

                if (phoneNo_array.size() == 2 || (phoneNo_array.size() > 2)) {
                    linearlayoutwithphonone.setVisibility(View.VISIBLE);
                    linearlayoutwithphonetwo.setVisibility(View.VISIBLE);
                    textViewwithphonenone.setText(phoneNo_array.get(0));
                    textViewwithphonetwo.setText(phoneNo_array.get(1));
                }

                articleDetails.findViewById(R.id.phone_border).setVisibility(View.VISIBLE);
            } else {
                linearlayoutwithphonone.setVisibility(View.GONE);
                linearlayoutwithphonetwo.setVisibility(View.GONE);
                articleDetails.findViewById(R.id.phone_border).setVisibility(View.GONE);
            }

            final LinearLayout mail = articleDetails.findViewById(R.id.mail);
            if (this.email.isEmpty()) {
                mail.setVisibility(View.GONE);
                articleDetails.findViewById(R.id.email_border).setVisibility(View.GONE);
            } else {
                mail.setVisibility(View.VISIBLE);
                articleDetails.findViewById(R.id.email_border).setVisibility(View.VISIBLE);
            }

            if (timing.isEmpty()) {
                articleDetails.findViewById(R.id.openinghour_title).setVisibility(View.GONE);
                articleDetails.findViewById(R.id.openinghour_border).setVisibility(View.GONE);
                timing_layout.setVisibility(View.GONE);
            } else {
                articleDetails.findViewById(R.id.openinghour_title).setVisibility(View.VISIBLE);
                articleDetails.findViewById(R.id.openinghour_border).setVisibility(View.VISIBLE);
                timing_layout.setVisibility(View.VISIBLE);
            }

            // The dial listeners read the number from the row's TextView at tap time rather than
            // capturing the parsed string.
            linearlayoutwithphonone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parentRow = view;
                    TextView pho_text = parentRow.findViewById(R.id.textViewPhoneone);
                    String phoneNo = pho_text.getText().toString();
                    dialPhone(phoneNo);
                }
            });

            linearlayoutwithphonetwo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parentRow = view;
                    TextView pho_text = parentRow.findViewById(R.id.textViewPhonetwo);
                    String phoneNo = pho_text.getText().toString();
                    dialPhone(phoneNo);
                }
            });

            email_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mailto:" + TempleListFragment.this.email));
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Widens the dialog to full screen width, with its height following the content.
        Window window = articleDetails.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                articleDetails.dismiss();
            }
        });

        LinearLayout share = articleDetails.findViewById(R.id.templeshare);
        // Shares whatever shareText holds at tap time. It is an empty string when parsing failed
        // before it was built.
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(
                                Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, shareText));

                // The analytics call has its own try block, so a failure there cannot undo the
                // share that was already started.
                try {
                    AnalyticsTracker analytics = new AnalyticsTracker(activity);
                    Bundle b = new Bundle();

                    b.putString("content_type", "temple_details_share_btn");
                    b.putString("item_id", "temple_details_share_btn");

                    analytics.logUnused(b);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        articleDetails.show();
    }

    /**
     * Counts how many whole groups of the given size fit in val: floor(|val / multiple|). For
     * example, val 12 and multiple 5 give 2. populateListWithAds returns before calling this when
     * the frequency is 0.
     */
    int countAdSlots(double val, double multiple) {
        double lastMultiple = (int) (Math.floor(Math.abs(val / multiple)) * multiple);
        return (int) (lastMultiple / multiple);
    }

    public void dialPhone(String phone_number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone_number));
        startActivity(intent);
    }

    /**
     * Rebuilds the shared AudioPlaylist.items from the "NA" items currently loaded, inserting an
     * ad placeholder after every adfrequency articles. The content screen is opened with an index
     * into this list.
     */
    public void populateListWithAds() {
        ArrayList<TempleItem2> articles = new ArrayList<>();

        for (Object item : items) {
            if (item instanceof TempleItem2) {
                TempleItem2 article = (TempleItem2) item;
                if (article.getViewType().equalsIgnoreCase("NA"))
                    articles.add(article);
            }
        }

        int adfrequency = prefs.getInt("VIEWPAGER_ADS_ITEM_COUNT", 0);

        // Without ads (frequency 0, not online, or subscribed), the shared list receives the plain
        // articles in their loaded order.
        if (adfrequency == 0 || !NetworkUtils2.isOnline(activity).equals("ONLINE") || subscribed) {
            AudioPlaylist.items.clear();
            AudioPlaylist.items.addAll(articles);
            return;
        }

        // include the ad slots in frequency
        int currentStep = adfrequency + 1;

        // index of the next article to place
        int articleIndex = 0;
        int toInsert = currentStep;
        ArrayList<Object> artList = new ArrayList<>();

        // calculate the ad slots
        int ad_slots = countAdSlots(articles.size(), adfrequency);

        int totalItems = articles.size() + ad_slots;

        // Trace with adfrequency 2 and 5 articles: currentStep is 3, ad_slots is 2 and totalItems
        // is 7. Ads land at positions 2 and 5, giving article, article, ad, article, article, ad,
        // article.
        for (int i = 0; i < totalItems; i++) {

            // An ad is never placed at the final position. When a slot would fall there, the
            // article branch runs instead and adds nothing once all articles are placed.
            if ((toInsert - 1) == i && ((totalItems - 1) != i)) {

                if (toInsert != 0) {

                    TempleItem2 art = new TempleItem2();
                    art.setIsAd("Y"); // Y for advertisements
                    artList.add(art);
                    toInsert += currentStep;
                }

            } else {

                if (articleIndex != articles.size()) {
                    TempleItem2 _article = articles.get(articleIndex);

                    if (_article != null) {
                        artList.add(_article);
                        articleIndex++;
                    }
                }
            }
        }
        AudioPlaylist.items.clear();
        AudioPlaylist.items.addAll(artList);
    }

    /**
     * Articles of type "NA" open the content screen; the passed index counts ad placeholders,
     * because it is taken from the rebuilt shared list. Items of type "WA" open their web URL in
     * TemplesInfo.
     */
    @Override
    public void onTempleClick(TempleItem2 item, int position) {

        if (item.getViewType().equalsIgnoreCase("NA")) {
            if (position != -1) {

                populateListWithAds();

                Intent i = new Intent(activity, TempleContentActivity.class);

                Bundle extras = new Bundle();
                extras.putString("itemType", "ListItem");
                // populateListWithAds must run first so that the clicked item's index refers to
                // the list the content screen reads.
                extras.putInt("templeIndex", AudioPlaylist.items.indexOf(item));
                i.putExtras(extras);

                startActivity(i);
            }
        } else if (item.getViewType().equalsIgnoreCase("WA")) {
            //go to web page if it's a web article
            Intent i = new Intent(rootView.getContext(), TemplesInfo.class);
            i.putExtra("url", item.getWebUrl().trim());
            rootView.getContext().startActivity(i);
        }
    }

    /**
     * Loads the first offline page of 10 rows, starting at the number of items already shown.
     */
    private class LoadArticles extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... sectionCode) {

            database.openDatabase();
            ArrayList<Object> threads = database.getOfflineTempleDetails(tableName, tabCode, (english ? "en" : "tm"), items.size(), 10);
            database.closeDatabase();

            return threads;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);

            if (activity != null) {

                // An empty first offline page means nothing is cached for this tab, so the error
                // view with the retry option is shown.
                if (result.size() == 0) {
                    showLoadError();
                } else {

                    if (items.size() == 0) {
                        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    }

                    items.addAll(result);

                    // The adapter is notified in a posted runnable so the update lands after any
                    // layout pass in progress.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the next offline page of 10 rows. onPreExecute adds the null footer on the main thread
     * before the database read begins.
     */
    public class LoadMoreArticles extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            items.add(null);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(items.size() - 1);
                }
            };
            handler.post(r);
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... sectionCode) {

            database.openDatabase();
            // Subtracts one so the footer just added does not count toward the row offset.
            ArrayList<Object> articles = database.getOfflineTempleDetails(tableName, tabCode, (english ? "en" : "tm"), items.size() - 1, 10);
            database.closeDatabase();

            return articles;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);

            if (activity != null) {
                if (result.size() == 0) {
                    // An empty page ends offline paging, and the footer is removed.
                    loadMore = "N";

                    items.remove(items.size() - 1);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemRemoved(items.size());
                        }
                    });
                } else {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    items.addAll(result);

                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds the latest server page to the list. The last entry is dropped first when the list is
     * non-empty, because on later pages that entry is the footer added by onLoadMore.
     */
    public void appendLoadedItems() {
        // The spinner is hidden only on the first page, when nothing has been shown yet.
        if (items.size() == 0)
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);

        if (items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }

        items.addAll(newItems);
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    /**
     * Requires a non-empty list that ends with the footer; both callers check the size first.
     */
    private void dropLoadingFooter() {
        items.remove(items.size() - 1);
        adapter.notifyItemRemoved(items.size());
        adapter.setLoaded();
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        activity = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.otc_viewpager_recylerview, container, false);

        if (database == null)
            database = new AppDataStore(activity);

        // Subscription state comes from the app's named preferences file, while language and ad
        // counts come from the default preferences below.
        SharedPreferences prefs = activity.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!subscribed)
            subscribed = prefs.getBoolean("IS_DONATED", false);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        english = this.prefs.getBoolean("ENGLISH_VIEW", false);
        nativeAdsItemCount = this.prefs.getInt("NATIVE_ADS_ITEM_COUNT", 0);

        background = rootView.findViewById(R.id.frag_bg);
        background.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_view_bg));

        recyclerView = rootView.findViewById(R.id.frag_scrollableview);
        // A change duration of zero stops the notifyDataSetChanged calls from cross-fading rows.
        recyclerView.getItemAnimator().setChangeDuration(0);

        final WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);

        tryAgainView = rootView.findViewById(R.id.tryagain);

        Bundle bundle = getArguments();
        tabCode = bundle.getString("tabCode");

        adapter = new TempleListAdapter(activity, recyclerView, items, this);
        recyclerView.setAdapter(adapter);

        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoadingTemples();
            }
        });

        // Covers a tab that was marked visible before its view existed; setUserVisibleHint skips
        // loading while activity is null.
        if ((visible && !loaded)) {
            if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                online = true;

                database.openDatabase();
                // The online first load clears this tab's cached rows, so the offline table then
                // holds only rows saved from this session's pages.
                database.deleteOfflineListByCode(tableName, tabCode);
                database.closeDatabase();

                fetchTempleList();
            } else {
                online = false;
                new LoadArticles().execute();
            }
            loaded = true;
        }

        // When the view is recreated with items still in memory, the spinner is hidden straight
        // away.
        if (items != null && !items.isEmpty()) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        }

        // Online, the footer is added here before the request; offline, LoadMoreArticles adds its
        // own footer.
        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (online) {
                    if (loadMore.equalsIgnoreCase("Y")) {
                        items.add(null);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(items.size() - 1);
                            }
                        };
                        handler.post(r);

                        fetchTempleList();
                    }
                } else {
                    if (loadMore.equalsIgnoreCase("Y")) {
                        new LoadMoreArticles().execute();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Refetches only when nothing is shown. When offline it records the mode and leaves the error
     * view as it is.
     */
    public void retryLoadingTemples() {

        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            online = true;

            if (items.size() == 0) {
                rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);

                fetchTempleList();
            } else {
                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } else {
            online = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Triggers the one-time first load when the tab becomes visible. On later visits with no rows,
     * the error view appears after 3 seconds if the list is still empty.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visible = isVisibleToUser;

        if (isVisibleToUser && !loaded) {

            if (activity != null) {

                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    online = true;
                } else {
                    online = false;
                }

                if (database == null)
                    database = new AppDataStore(activity);

                loaded = true;

                if (online) {
                    database.openDatabase();
                    // Same wipe-then-fetch order as onCreateView, so cached rows for this tab are
                    // replaced rather than duplicated.
                    database.deleteOfflineListByCode(tableName, tabCode);
                    database.closeDatabase();

                    fetchTempleList();
                } else {
                    new LoadArticles().execute();
                }
            }
        } else if (isVisibleToUser) {
            try {

                if (newItems.size() == 0 && items.size() == 0) {
                    final Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again after the delay, because a page may have arrived
                                // while waiting.
                                if (newItems.size() == 0 && items.size() == 0) {
                                    if (requireActivity() != null) {
                                        showLoadError();
                                        delayHandler.removeCallbacksAndMessages(null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                } else {
                    rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();

                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the spinner and shows the no-internet message and retry label in the current language.
     */
    public void showLoadError() {
        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);

        TextView set_error_msg = rootView.findViewById(R.id.set_error_msg);
        set_error_msg.setText(activity.getResources().getString(english ? R.string.NOINTERNET_EN : R.string.OTC_NOINTERNET));

        tryAgainView.setText(activity.getResources().getString(english ? R.string.tryagain_en : R.string.otc_tryagain));
    }

    /**
     * Behaves like onTempleClick, except that a "WA" item opens its page only in online mode.
     */
    @Override
    public void onTempleContentClick(TempleItem2 item, int position) {

        if (item.getViewType().equalsIgnoreCase("NA")) {
            if (position != -1) {

                populateListWithAds();

                Intent i = new Intent(activity, TempleContentActivity.class);

                Bundle extras = new Bundle();
                extras.putString("itemType", "ListItem");
                extras.putInt("templeIndex", AudioPlaylist.items.indexOf(item));
                i.putExtras(extras);

                startActivity(i);
            }
        } else if (item.getViewType().equalsIgnoreCase("WA")) {
            //go to web page if it's a web article

            if (online) {
                Intent i = new Intent(rootView.getContext(), TemplesInfo.class);
                i.putExtra("url", item.getWebUrl().trim());
                rootView.getContext().startActivity(i);
            }
        }
    }

    /**
     * Opens the details dialog using the item's details JSON string.
     */
    @Override
    public void onTempleInfoClick(TempleItem2 item, int position) {
        showTempleDetails(item.getDetails());
    }
}
