/*
 * Loads featured news items from a server endpoint and shows them as an auto-advancing image
 * slider with a title line and a row of position dots. onCreateView inflates the layout, finds the
 * views and hides the cart card, then posts a request tagged "OM_SHOP_SPOTLIGHT" through the
 * shared Volley queue. A success response with at least one item goes to showNews. showNews binds
 * the pager, wires page-change and tap handlers, starts a six-second auto-scroll loop on the
 * handler field, shows the cart and tells the dashboard the section loaded. An empty success list
 * does nothing, failures show a connectivity-dependent message through the dashboard, and
 * onDestroy stops the scroll loop.
 */
package com.dranevia.omspiritualshop.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.OmShopCategoryDetails;
import com.dranevia.omspiritualshop.OmShopDashboard;
import com.dranevia.omspiritualshop.OmShopProductDetails;
import com.dranevia.omspiritualshop.OmShopWebviewActivity;
import com.dranevia.omspiritualshop.model.Category;
import com.dranevia.omspiritualshop.model.FeaturedNews;
import com.dranevia.omspiritualshop.shoputils.ImageLoader;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import app.adapter.SliderPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFeaturedNews extends Fragment {

    private View rootView;
    private ViewPager viewPager;
    private SliderPagerAdapter adapter;
    private LinearLayout dotsLayout;
    private TextView titleView;
    private View cartView;
    /**
     * Bound to the looper of the thread that constructs the fragment; the auto-scroll steps are
     * posted here, so the pager is changed on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the current auto-scroll step so onDestroy can remove it; it stays null until showNews
     * runs.
     */
    private Runnable slideRunnable = null;

    /**
     * Rebuilds every dot on each call rather than recolouring, so the row always holds exactly
     * length dots. Each dot is a 10x10 pixel circle with 10-pixel margins, tinted darkOverlaySoft,
     * and only index current gets colorPrimaryLight. For example, length 3 and current 1 gives
     * grey, highlighted, grey. When length is positive, current must be below it.
     */
    private void updateDots(LinearLayout dotsLayout, int length, int current) {
        ImageView[] dots = new ImageView[length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.om_shop_shape_circle);
            dots[i].setColorFilter(ContextCompat.getColor(requireActivity(), R.color.darkOverlaySoft));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[current].setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryLight));
        }
    }

    /**
     * Called only with a non-empty list, since it reads slide 0 for the first title.
     */
    private void showNews(List<FeaturedNews> list) {
        adapter.setSlides(list);

        // The adapter is attached after setSlides, so the pager's first layout already sees the
        // full slide list.
        viewPager.setAdapter(adapter);

        // set page height
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The height from ImageLoader.getSliderHeight replaces whatever height the layout gave the
        // pager.
        params.height = ImageLoader.getSliderHeight(getActivity());
        viewPager.setLayoutParams(params);

        viewPager.setCurrentItem(0);
        titleView.setText(adapter.getSlide(0).title);
        updateDots(dotsLayout, adapter.getCount(), 0);
        // Keeps the title and dots in step with the page, whether a swipe or the auto-scroll moved
        // it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FeaturedNews slide = adapter.getSlide(position);
                titleView.setText(slide.title);
                updateDots(dotsLayout, adapter.getCount(), position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Uses the count at this moment as the wrap point; later changes to the slide list do not
        // move it.
        startAutoScroll(adapter.getCount());
        // on image slider clicked
        adapter.setOnSlideClickListener(new SliderPagerAdapter.SliderClickListener() {
            @Override
            public void onClick(View view, FeaturedNews news) {
                Snackbar.make(rootView, news.title, Snackbar.LENGTH_SHORT).show();
                try {
                    // "C" items carry a category as JSON in news.data. All of name, brief, color,
                    // icon and id are required: a missing key throws JSONException and the tap
                    // only logs it. The remaining types route the same way as in the category
                    // list.
                    if (news.type.equalsIgnoreCase("C")) {
                        try {
                            JSONObject jsonObject = new JSONObject(news.data);
                            Category category = new Category();
                            category.name = jsonObject.getString("name");
                            category.brief = jsonObject.getString("brief");
                            category.color = jsonObject.getString("color");
                            category.icon = jsonObject.getString("icon");
                            // org.json's getLong accepts either a number or a numeric string for
                            // "id".
                            category.id = jsonObject.getLong("id");

                            OmShopCategoryDetails.navigate(requireActivity(), category);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else if (news.type.equalsIgnoreCase("P")) {
                        OmShopProductDetails.navigate(requireActivity(), news.id, false);
                    } else if (news.type.equalsIgnoreCase("WA")) {
                        Intent intent = new Intent(requireActivity(), OmShopWebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", news.url);
                        bundle.putString("title", news.linkTitle);
                        intent.putExtra("omshop_bundle", bundle);
                        startActivity(intent);
                    } else {
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(requireActivity(), Uri.parse(news.url));
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(news.url)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Show Cart
        cartView.setVisibility(View.VISIBLE);
        // Reported only after a non-empty list is shown; unlike the category list, no loaded flag
        // on the dashboard is set here.
        OmShopDashboard.getInstance().onSectionLoaded();
    }

    private void initViews() {
        // The explicit CardView cast throws ClassCastException if lyt_cart is another view type in
        // this layout.
        cartView = (CardView) rootView.findViewById(R.id.lyt_cart);
        titleView = rootView.findViewById(R.id.featured_news_title);
        dotsLayout = rootView.findViewById(R.id.layout_dots);
        viewPager = rootView.findViewById(R.id.pager);
        adapter = new SliderPagerAdapter(requireActivity(), new ArrayList<>());
        // Hidden so the cart appears only after a successful, non-empty load.
        cartView.setVisibility(View.GONE);
    }

    /**
     * Uses the same connectivity check as the category list: "ONLINE" in any case picks the
     * load-failure text and anything else the no-internet text. Skipped when the activity is gone
     * or finishing.
     */
    private void showLoadError() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            String connectionStatus = NetworkUtils2.isOnline(getActivity());
            if (connectionStatus.equalsIgnoreCase("ONLINE")) {
                showMessage(R.string.oss_msg_failed_load_data);
            } else {
                showMessage(R.string.oss_no_internet_text);
            }
        }
    }

    private void loadNews() {

        UrlProvider serverConfig = new UrlProvider(getActivity());
        String url = serverConfig.resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/listFeaturedNews.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Work is skipped when the host activity is gone or finishing, because
                        // showNews touches views and calls requireActivity, which would throw.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        // The items sit under "news_infos"; a missing key or a
                                        // non-array value throws JSONException and shows the load
                                        // error.
                                        JSONArray jsonItems = jsonObject.getJSONArray("news_infos");
                                        Gson gson = new Gson();
                                        List<FeaturedNews> items = Arrays.asList(gson.fromJson(jsonItems.toString(), FeaturedNews[].class));
                                        // An empty list counts as nothing to show: the slider,
                                        // cart and dashboard notice are all skipped, and no error
                                        // appears.
                                        if (!items.isEmpty()) {
                                            showNews(items);
                                        }
                                    } else {
                                        showLoadError();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    showLoadError();
                                }
                            } else {
                                showLoadError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }

        };
        VolleyManager requestQueueManager = VolleyManager.getInstance(getActivity());
        // The tag groups this request in the shared queue that VolleyManager manages.
        requestQueueManager.addRequestWithTag(stringRequest, "OM_SHOP_SPOTLIGHT");
    }


    private void showMessage(int messageId) {
        OmShopDashboard.getInstance().showMessage(messageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        rootView = inflater.inflate(R.layout.om_shop_fragment_featured_products, null);
        // Must come before loadNews, because the response path uses the views and the adapter that
        // initViews sets.
        initViews();
        //--- Load the news
        loadNews();
        return rootView;
    }

    /**
     * Each run moves one page forward, wraps to 0 at count, then reposts itself, so it repeats
     * every 6000 ms until removed. It reads the pager's current item each time, so a manual swipe
     * changes where the next step starts. For example, with count 3 and current 2, the next value
     * 3 wraps to 0.
     */
    private void startAutoScroll(int count) {
        slideRunnable = new Runnable() {
            public void run() {
                int current = viewPager.getCurrentItem();
                current++;
                if (current >= count) {
                    current = 0;
                }
                viewPager.setCurrentItem(current);
                // Reposting the same field lets onDestroy end the whole loop with a single
                // removeCallbacks call.
                handler.postDelayed(slideRunnable, 6000);
            }
        };

        handler.postDelayed(slideRunnable, 6000);
    }

    @Override
    public void onDestroy() {
        // Without this the handler would keep stepping the pager after the fragment is destroyed;
        // slideRunnable is still null if news was never shown.
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
        super.onDestroy();
    }
}
