/*
 * Shows a full-screen gallery in which each page carries an image, an optional styled caption and
 * a share action, loaded from a URL and parameters passed in the launching Intent. onCreate reads
 * url and paramsJson from the gallery_bundle promoData JSON, or from the saved instance state. It
 * then sets up the image loader and GalleryPagerAdapter, shows the cached JSON and calls
 * fetchGallery, or shows a toast and closes when offline. parseGalleryData turns a reply into
 * galleryItems, places the share button and caches the JSON. Taps go through handleItemClick to
 * PromoFunction, and setPrimaryItem points the single share button at the page in view.
 */
package com.dranevia.slider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.TextResource;
import model.ListFragment2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class carouselActivity extends AppCompatActivity {

    ViewPager viewPager;
    LinearLayout indicatorContainer;
    /**
     * Holds the process-wide ImageLoader that fetches every page image; it is initialised in
     * onCreate before the adapter is attached.
     */
    private ImageLoader adapter;
    GalleryPagerAdapter pagerAdapter;
    /**
     * Backing list for GalleryPagerAdapter; it must exist before setAdapter, because getCount
     * reads its size.
     */
    ArrayList galleryItems;
    TextResource indicator;
    /**
     * Endpoint and JSON parameter string for fetchGallery, taken from the launch bundle or
     * restored in onCreate; both stay null when promoData is missing or unparsable.
     */
    String url, paramsJson;

    DisplayImageOptions imageOptions = null;
    FloatingActionButton shareButton;
    TextView titleView;

    /**
     * Posts app and user details plus the params JSON from the launch bundle to url, and the reply
     * goes to handleGalleryResponse. The "GALLERY_DATA" tag lets onDestroy cancel the request.
     */
    private void fetchGallery() {

        StringRequest request = new StringRequest(Request.Method.POST, url, (Response.Listener<String>) response -> {
            handleGalleryResponse(response);
        }, error -> {
            handleError(error);
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Add Params
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(carouselActivity.this);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("params", paramsJson);
                return params;
            }
        };
        //Add Request to Queue
        VolleyManager.getInstance(carouselActivity.this).addRequestWithTag(request, "GALLERY_DATA");
    }

    /**
     * Replies that arrive after the activity has started finishing are dropped, so no views on a
     * closing screen are updated.
     */
    private void handleGalleryResponse(String response) {
        if (response != null && !response.isEmpty()) {
            if (!carouselActivity.this.isFinishing() && !carouselActivity.this.isFinishing()) {
                parseGalleryData(response);
            }
        }
    }

    /**
     * Errors are ignored, so the cached gallery, if any, stays on screen.
     */
    private static void handleError(VolleyError error) {
    }

    /**
     * A null item shows the network-error toast, and a null promoData does nothing. Otherwise,
     * when online, the promo JSON's actionType and data fields go to PromoFunction.setPromotion;
     * offline, the same toast is shown instead. A promo JSON lacking either field is only logged.
     */
    private void handleItemClick(ListFragment2 item) {

        if (item != null) {

            final String data = item.getPromoData();
            if (data != null) {
                if (NetworkUtils.getNetworkStatus(carouselActivity.this).equals("ONLINE")) {
                    try {
                        JSONObject response = new JSONObject(data);
                        PromoFunction pFun = new PromoFunction();
                        pFun.setPromotion(response.getString("actionType"), response.getString("data"), carouselActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(carouselActivity.this, getString(R.string.otc_network_error), Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(carouselActivity.this, getString(R.string.otc_network_error), Toast.LENGTH_LONG).show();
        }
    }

    private PagerAdapter createAdapter() {
        pagerAdapter = new GalleryPagerAdapter(carouselActivity.this);
        return pagerAdapter;
    }

    /**
     * Shows one page per item with no looping; getCount reads galleryItems, so the list must be
     * set before the pager is given this adapter.
     */
    public class GalleryPagerAdapter extends PagerAdapter {

        Context context;

        public GalleryPagerAdapter(Context context) {
            this.context = context;
        }

        private void onItemClick(ListFragment2 data, View v) {
            // Dispatch click handling to activity method
            handleItemClick(data);
        }

        /**
         * Used when a page has no caption, so the whole page becomes the tap target; it runs the
         * same handler as a caption tap.
         */
        private void onEmptyItemClick(ListFragment2 data, View v) {
            // Dispatch click handling to activity method
            handleItemClick(data);
        }

        @Override
        public int getCount() {
            return (galleryItems.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ListFragment2 data = (ListFragment2) galleryItems.get(position);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.activity_zoom_image, null);
            AppCompatImageView imgShow = view.findViewById(R.id.sliderImageView);
            TextView bottom_text_view = view.findViewById(R.id.bottom_text_view);

            String bottomLinkText = data.getBottomText();

            // A caption's color goes through Color.parseColor, which throws
            // IllegalArgumentException for a bad string. fontSize is parsed as a float and applied
            // in scaled pixels, so "16" gives 16sp. In this branch only the caption is clickable.
            if (bottomLinkText != null && !bottomLinkText.isEmpty()) {
                bottom_text_view.setText(data.getBottomText());
                bottom_text_view.setTextColor(Color.parseColor(data.getTextColor()));
                bottom_text_view.setTextSize(Float.parseFloat(data.getFontSize()));

                // bg equal to Y, in any letter case, adds the background color; any other value
                // keeps the layout's background.
                if (data.getBg().equalsIgnoreCase("Y")) {
                    bottom_text_view.setBackgroundColor(Color.parseColor(data.getBgColor()));
                }
                bottom_text_view.setOnClickListener(v -> onItemClick(data, v));

            } else {
                // INVISIBLE hides the caption but keeps its space in the layout.
                bottom_text_view.setVisibility(View.INVISIBLE);
                view.setOnClickListener(v -> onEmptyItemClick(data, v));
            }

            // The underline is applied in both branches, including to a hidden caption.
            bottom_text_view.setPaintFlags(bottom_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The listener captures this page's view, so the progress bar it toggles belongs to
            // this page; each callback skips the update once the activity is finishing.
            adapter.displayImage(data.getImage(), imgShow, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String url, View v, FailReason failReason) {
                    if (!carouselActivity.this.isFinishing()) {
                        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingStarted(String url, View v) {
                    if (!carouselActivity.this.isFinishing()) {
                        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String url, View v, Bitmap b) {
                    if (!carouselActivity.this.isFinishing()) {
                        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String url, View v) {
                    if (!carouselActivity.this.isFinishing()) {
                        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }

            });

            container.addView(view);
            return view;
        }

        /**
         * ViewPager calls this again and again for the current page, so the click listener is
         * replaced each time and shares the shareText of the page now in view, as plain text
         * through a system chooser.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            final ListFragment2 data = (ListFragment2) galleryItems.get(position);

            // shareButton is one view shared by all pages. Its visibility and click target are
            // set here from the page the pager shows.
            if (data.getTextShare().equalsIgnoreCase("Y")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.INVISIBLE);
            }

            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, data.getShareText());
                    Intent chooserIntent = Intent.createChooser(sendIntent, getString(R.string.dialog_share_title));
                    startActivity(chooserIntent);

                }
            });
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page after a parse, including
         * when the list shrinks.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Parses only while the activity is not finishing. It expects a galleryData array, an optional
     * title and a sharePos field; a missing sharePos throws before the list is cleared, so the
     * previous items stay.
     */
    public void parseGalleryData(String resultSJson) {

        if (resultSJson != null && !resultSJson.isEmpty()) {
            if (!isFinishing()) {

                try {
                    JSONObject jExmasObject = new JSONObject(resultSJson);
                    JSONArray jArrayObject = jExmasObject.getJSONArray("galleryData");
                    titleView.setText(jExmasObject.optString("title"));

                    // Bottom and end alignment are always set. sharePos "center" adds
                    // CENTER_VERTICAL and "top" adds ALIGN_PARENT_TOP, compared without regard to
                    // letter case; any other value adds nothing.
                    RelativeLayout.LayoutParams fabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    if( jExmasObject.getString("sharePos").equalsIgnoreCase("center")) {
                        fabLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    } else if (jExmasObject.getString("sharePos").equalsIgnoreCase("top")) {
                        fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    }
                    shareButton.setLayoutParams(fabLayoutParams);

                    int itemCount = jArrayObject.length();

                    // The list is cleared before the loop. A JSONException part-way leaves only
                    // the items parsed so far, and the adapter is notified in the catch.
                    galleryItems.clear();

                    for (int i = 0; i < itemCount; i++) {

                        ListFragment2 item = new ListFragment2();
                        JSONObject items = jArrayObject.getJSONObject(i);
                        // Each entry needs gallery.image, the styling fields bottomText, bgColor,
                        // textColor, bg and fontSize, and a promoData.data object with textShare
                        // and shareText; any missing field throws JSONException.
                        String imageUrl = items.getJSONObject("gallery").getString("image");
                        JSONObject promoData = items.getJSONObject("promoData");
                        JSONObject galleryObj = items.getJSONObject("gallery");

                        item.setImage(imageUrl);
                        item.setPromoData(promoData.toString());
                        item.setBottomText(galleryObj.getString("bottomText"));
                        item.setTextShare(promoData.getJSONObject("data").getString("textShare"));
                        item.setShareText(promoData.getJSONObject("data").getString("shareText"));
                        item.setBgColor(galleryObj.getString("bgColor"));
                        item.setTextColor(galleryObj.getString("textColor"));
                        item.setBg(galleryObj.getString("bg"));
                        item.setFontSize(galleryObj.getString("fontSize"));

                        galleryItems.add(item);
                    }

                    // The cache key is the same for every url, so onCreate shows the last gallery
                    // that parsed with at least one item until the fetch replies.
                    if (galleryItems.size() != 0) {
                        final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        mSharedPrefs.edit().putString("PAGER_DATA_PREF", resultSJson).apply();
                    }

                    pagerAdapter.notifyDataSetChanged();
                    updateIndicator();

                } catch (JSONException e) {

                    e.printStackTrace();
                    // The adapter is refreshed so the pages match the partly filled list; the
                    // indicator is not rebuilt on this path.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears the previous indicator and rebuilds the dot indicator for the current galleryItems
     * count.
     */
    public void updateIndicator() {

        if (indicator != null) {
            indicator.clear();
        }
        indicator = new TextResource(this, indicatorContainer, viewPager, R.drawable.otc_carousel_page_dot);
        indicator.setCount(galleryItems.size());
        indicator.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);
        final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView backbtn = findViewById(R.id.backBtn);
        backbtn.setImageResource(R.drawable.otc_ic_back);
        backbtn.setOnClickListener(v -> onBackClicked(v));

        titleView = findViewById(R.id.titleView);
        shareButton = findViewById(R.id.shareButton);

        // A fresh launch reads url and params from the gallery_bundle extra, whose promoData
        // string must hold a url and a params object. A recreated activity takes both from the
        // keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent mIntent = getIntent();
            Bundle bundle = mIntent.getBundleExtra("gallery_bundle");

            if (bundle != null) {
                //Get Bundle data
                String promoData = bundle.getString("promoData");

                try {
                    if (promoData != null && !promoData.isEmpty()) {
                        JSONObject promoResponse = new JSONObject(promoData);
                        url = promoResponse.getString("url");
                        paramsJson = promoResponse.getJSONObject("params").toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            url = savedInstanceState.getString("url");
            paramsJson = savedInstanceState.getString("paramsDetails");
        }

        viewPager = findViewById(R.id.carouselViewPager);
        indicatorContainer = findViewById(R.id.indicatorContainer);

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        viewPager.setLayoutParams(layoutParams);

        // Images are cached in memory and on disk, scaled down to the target size, and decoded as
        // RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888; a failed load shows
        // the failure drawable.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.otc_carousel_image_failed)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();

        adapter = ImageLoader.getInstance();

        if (!adapter.isInited()) {
            // Initialise the image loader once per process
            adapter.init(ImageLoaderConfiguration.createDefault(carouselActivity.this));
        }
        // The list and adapter must exist before parseGalleryData runs, because it clears and
        // fills the list and then notifies the adapter.
        galleryItems = new ArrayList();
        viewPager.setAdapter(createAdapter());

        // An empty default skips parsing, so on a first launch nothing shows until the fetch
        // replies.
        String pagerData = mSharedPrefs.getString("PAGER_DATA_PREF", "");
        parseGalleryData(pagerData);

        // When offline, the activity closes even if cached gallery data was just shown.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            fetchGallery();
            updateIndicator();
        } else {
            Toast.makeText(carouselActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void onBackClicked(View v) {

        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancels any pending request carrying the tag that fetchGallery used, so Volley does not
        // deliver its reply after the activity is gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("GALLERY_DATA");
    }

    /**
     * Keeps url and paramsJson across recreation, because onCreate then skips the Intent bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("url", url);
        bundle.putString("paramsDetails", paramsJson);
    }

}
