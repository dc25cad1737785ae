/*
 * Shows a horizontally paging image slider that moves on by itself on a timer. It fills the slider
 * from cached JSON, or from a bundled default, and then refreshes it from the server when the
 * device reports being online. onCreateView reads the timing and language preferences, attaches
 * SliderPagerAdapter, parses the cached JSON through parseSliderData, and then starts
 * fetchSliderData and the auto-scroll loop. parseSliderData rebuilds sliderItems, the list the
 * adapter and the indicator both read, and caches the raw JSON with its cacheTag; for server
 * replies it also stores API keys. Two Handlers share the timing: one posts each scroll step, and
 * the other holds the cool-down after a touch before scrolling restarts.
 */
package com.dranevia.slider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.SliderItem;
import model.TextResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtcSliderImageFrag extends Fragment {

    ViewPager viewPager;
    LinearLayout indicatorContainer;
    SliderPagerAdapter adapter;
    /**
     * Shared by the adapter, the indicator and parseSliderData; it is created in onCreateView
     * before the first parse, and parseSliderData leaves it alone while it is still null.
     */
    ArrayList sliderItems;
    TextResource indicator;
    /**
     * Set in onAttach only when the host Activity implements SliderClickListener; it stays null
     * otherwise, and page taps are then dropped.
     */
    SliderClickListener listener;

    // Handlers/Runnables for Auto-Scroll + Delay
    private Runnable autoScrollRunnable = null;
    /**
     * delayRunnable is posted on delayHandler after a touch. autoScrollRunnable holds scrollToNext
     * once scheduleAutoScroll has run, and onResume treats a non-null value as the sign that
     * auto-scroll was started.
     */
    private Runnable delayRunnable = null;
    private final Handler autoScrollHandler = new Handler();
    private final Handler delayHandler = new Handler();
    /**
     * Both durations are whole seconds, turned into milliseconds at each postDelayed; onCreateView
     * overwrites these defaults from preferences.
     */
    int autoDuration = 4;
    int delayDuration = 4;
    /**
     * Chooses the "en" or "tm" block of each slider entry in parseSliderData; it is read from
     * ENGLISH_VIEW in onCreateView before the first parse, so the cached data is parsed in the
     * right language.
     */
    boolean isEnglish;

    private PagerAdapter createAdapter() {
        adapter = new SliderPagerAdapter(getActivity());
        return adapter;
    }

    /**
     * Handles a successful server reply by parsing it with source ONLINE, so any apiKey block is
     * saved too. Catching every Exception also covers requireActivity throwing when the reply
     * arrives after the fragment has been detached.
     */
    private void handleOnlineResponse(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                parseSliderData(response, "ONLINE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network errors are ignored, so the slider keeps whatever the cached or default data
     * produced.
     */
    private static void handleError(VolleyError error) {
    }

    public interface SliderClickListener {
        public void OnSliderClick(SliderItem item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (context instanceof Activity) {
                listener = (SliderClickListener) (Activity) context;
            }
        } catch (ClassCastException e) {
            // If parent doesn't implement listener, just ignore.
        }
    }

    /**
     * Only ACTION_UP is acted on: pending steps are cancelled when the finger lifts, not when it
     * goes down, so a step that falls due during a drag still fires.
     */
    private boolean onSliderTouch(View v, MotionEvent event) {
        // User touched the viewpager -> pause autoplay,
        // then resume after a cooldown (delay) once they stop.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            scheduleResume();
        }
        return false; // let the ViewPager handle scroll/touch normally
    }

    /**
     * The page index only grows and never wraps back to zero, relying on the adapter's
     * Integer.MAX_VALUE count and modulo mapping; e.g. with 3 items, index 7 shows item 7 % 3 = 1.
     * Reposting itself keeps the loop going until a handler is cleared.
     */
    private void scrollToNext() {
        int current = viewPager.getCurrentItem();
        int next = current + 1;
        viewPager.setCurrentItem(next);
        // schedule the next autoscroll step
        autoScrollHandler.postDelayed(autoScrollRunnable, autoDuration * 1000);
    }

    /**
     * After a touch, the next scroll comes delayDuration plus autoDuration seconds later, because
     * the cool-down only restarts the timer; with the defaults that is 4 + 4 = 8 seconds. Clearing
     * both handlers first keeps repeated touches from stacking callbacks.
     */
    private void scheduleResume() {
        // Clear any existing pending tasks
        autoScrollHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

        // Schedule delay (cool-down) after touch; then autoscroll resumes
        delayRunnable = this::scheduleAutoScroll;
        delayHandler.postDelayed(delayRunnable, delayDuration * 1000);
    }

    /**
     * Clearing first leaves exactly one scroll step pending on autoScrollHandler, however often
     * this is called from onCreateView, onResume or the cool-down.
     */
    private void scheduleAutoScroll() {
        // Reset autoscroll handler cleanly
        autoScrollHandler.removeCallbacksAndMessages(null);
        autoScrollRunnable = this::scrollToNext;
        autoScrollHandler.postDelayed(autoScrollRunnable, autoDuration * 1000);
    }

    /**
     * @param resultSJson slider JSON
     * @param source      ONLINE or OFFLINE
     */
    public void parseSliderData(String resultSJson, String source) {
        // Expects an object with a sliderData array. Each entry needs its language block with an
        // image, promoData with a data object, and sliderAnalytics with value and canTrack. If any
        // of these is missing, getJSONObject or getString throws, and caching, the adapter refresh
        // and the indicator update are all skipped.
        if (resultSJson != null && !resultSJson.isEmpty()) {
            try {
                JSONObject jExmasObject = new JSONObject(resultSJson);

                JSONArray jArrayObject = jExmasObject.getJSONArray("sliderData");
                int itemCount = jArrayObject.length();
                ArrayList tempSliderItems = new ArrayList();

                for (int i = 0; i < itemCount; i++) {
                    JSONObject items = jArrayObject.getJSONObject(i);

                    // The language block is picked per item; image is required, while title and
                    // isAnimate fall back to an empty string when absent.
                    String imageInUrl = items.getJSONObject(isEnglish ? "en" : "tm").getString("image");
                    String sliderTitle = items.getJSONObject(isEnglish ? "en" : "tm").optString("title");

                    JSONObject promoData = items.getJSONObject("promoData");
                    // A non-blank title is written into promoData.data.pageTitle before promoData
                    // is serialised, so the item's promoData string carries it to the click
                    // listener.
                    if (!sliderTitle.trim().isEmpty())
                        promoData.getJSONObject("data").put("pageTitle", sliderTitle);

                    String isDynamicSlider = items.getJSONObject(isEnglish ? "en" : "tm").optString("isAnimate");
                    JSONObject analyticsObject = items.getJSONObject("sliderAnalytics");

                    SliderItem item = new SliderItem();
                    item.setImage(imageInUrl);
                    item.setPromoData(promoData.toString());
                    item.setIsAnimate(isDynamicSlider);
                    item.setAnalyticsValue(analyticsObject.getString("value"));
                    item.setCanTrack(analyticsObject.getString("canTrack"));
                    tempSliderItems.add(item);

                    // sliderItems is replaced from the temporary list after each entry, so if a
                    // later entry throws, the items parsed before it stay in the list.
                    if (sliderItems != null) {
                        sliderItems.clear();
                        sliderItems.addAll(tempSliderItems);
                    }
                }

                // Only a parse that produced at least one item is cached. cacheTag is stored next
                // to it and sent back by fetchSliderData on the next request.
                if (tempSliderItems.size() != 0) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                    prefs.edit().putString("SLIDER_DATA_PREF", resultSJson).apply();
                    prefs.edit().putString("cacheTag", jExmasObject.optString("cacheTag")).apply();
                }

                // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                // every page from the new list.
                adapter.notifyDataSetChanged();
                updateIndicator();

                // API keys are taken only from server replies, never from the cached or default
                // JSON.
                if (source.equalsIgnoreCase("ONLINE")) {
                    if (jExmasObject.has("apiKey")) {
                        String apiKeys = jExmasObject.getJSONObject("apiKey").toString();
                        saveApiKeys(apiKeys);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each key must be present, because getString throws otherwise and the catch skips the rest;
     * e.g. a missing places_api_key also leaves youtube_api_key unsaved. An empty value leaves any
     * earlier stored key as it is.
     */
    public void saveApiKeys(String result) {
        try {
            JSONObject responseObject = new JSONObject(result);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (!responseObject.getString("places_api_key").isEmpty()) {
                prefs.edit().putString("otc_places_api_key", responseObject.getString("places_api_key")).apply();
            }
            if (!responseObject.getString("youtube_api_key").isEmpty()) {
                prefs.edit().putString("otc_youtube_api_key", responseObject.getString("youtube_api_key")).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous indicator and builds a new one sized to sliderItems, so each call after
     * a parse starts fresh.
     */
    public void updateIndicator() {
        if (indicator != null) {
            indicator.clear();
        }
        indicator = new TextResource(requireActivity(), indicatorContainer, viewPager, R.drawable.otc_carousel_page_dot);
        indicator.setCount(sliderItems.size());
        indicator.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.otc_slider_image_layout, container, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String auto_S_duration = prefs.getString("SLIDER_DURATION_AUTO", "4");
        String delay_S_duration = prefs.getString("SLIDER_DURATION_DELAY", "4");

        // Missing preferences give "4", and an empty stored value also falls back to 4 seconds.
        if (auto_S_duration.isEmpty()) autoDuration = 4;
        else autoDuration = Integer.parseInt(auto_S_duration);

        if (delay_S_duration.isEmpty()) delayDuration = 4;
        else delayDuration = Integer.parseInt(delay_S_duration);

        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);

        sliderItems = new ArrayList();

        indicatorContainer = (LinearLayout) rootView.findViewById(R.id.indicatorContainer);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(createAdapter());

        // The last server JSON that parsed with items is preferred; before any such parse, the
        // bundled default string is parsed instead. Passing OFFLINE keeps the apiKey step from
        // running for this data.
        String savedData = prefs.getString("SLIDER_DATA_PREF", getResources().getString(R.string.otc_slider_default_data));
        parseSliderData(savedData, "OFFLINE");

        // The fetch is asynchronous; its reply goes through handleOnlineResponse and replaces the
        // cached items when it arrives.
        if (NetworkUtils.getNetworkStatus(getActivity()).equals("ONLINE")) {
            fetchSliderData();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Auto-pause (with delay) on touch
        viewPager.setOnTouchListener((v, event) -> onSliderTouch(v, event));

        // Builds the indicator again here so it exists even when the cached parse threw before
        // reaching its own updateIndicator call.
        updateIndicator();

        // Start auto-scroll when the view is ready
        scheduleAutoScroll();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause autoplay when fragment is paused
        autoScrollHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume autoplay when fragment is resumed
        autoScrollHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (autoScrollRunnable != null) {
            scheduleAutoScroll();
        }
    }

    /**
     * Presents sliderItems as an endless strip: the count is Integer.MAX_VALUE and each position
     * is mapped back into the list with modulo.
     */
    public class SliderPagerAdapter extends PagerAdapter {

        Context context;

        public SliderPagerAdapter(Context context) {
            this.context = context;
        }

        private void onItemClick(SliderItem item, View v) {
            if (listener != null) {
                listener.OnSliderClick(item);
            }
        }

        @Override
        public int getCount() {
            // Effectively infinite loop
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // With an empty sliderItems the modulo throws ArithmeticException, and the catch
                // turns it into a null page.
                int realPosition = position % sliderItems.size();
                final SliderItem item = (SliderItem) sliderItems.get(realPosition);
                LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.row_slider_image, null);
                ImageView sliderImageView = (ImageView) view.findViewById(R.id.sliderImageView);

                // isAnimate equal to Y, in any letter case, selects the animated load in
                // ImageLoaderUtils.
                ImageLoaderUtils.loadImageWithPlaceholder(requireActivity(), item.getImage(), sliderImageView, R.drawable.otc_slider_default_bg, item.getIsAnimate().equalsIgnoreCase("Y"));

                view.setOnClickListener(v -> onItemClick(item, v));

                ((ViewPager) container).addView(view);
                return view;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 80% of the width
            return (0.8f);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged recreate all live pages instead of keeping
         * them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Returning null means no adapter state goes into the ViewPager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * The POST carries app, user, purchase and referral details plus the stored cacheTag.
     * getParams runs when Volley builds the request body, so the tag sent is the one current at
     * that moment. The "SLIDER_DATA" tag groups the request in the shared queue.
     */
    public void fetchSliderData() {
        String serverUrl = new UrlProvider(getActivity()).getUrlForKey("OTC") + "/apps_v1/api/get_dashboard_slider.php";

        StringRequest request = new StringRequest(Request.Method.POST, serverUrl, (Response.Listener<String>) response -> {
            handleOnlineResponse(response);
        }, error -> {
            handleError(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                String cacheTag = "";
                try {
                    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                    cacheTag = mSharedPrefs.getString("cacheTag", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(requireActivity());
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("purchaseDetails", userInfo.getPurchasedJson());
                params.put("referral", userInfo.getOtcReferer());
                params.put("cacheTag", cacheTag);
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(request, "SLIDER_DATA");
    }
}
