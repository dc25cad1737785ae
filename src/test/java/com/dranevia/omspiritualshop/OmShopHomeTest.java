/*
 * Tests the shop home under Robolectric. openFromPromo calls PromoFunction.setPromotion with the
 * OMSHOP route from a plain Activity, then builds the OmShopDashboard that it started. The first
 * test waits for three categories and two slides, taps the first slide to open product 11, and
 * taps the first category to open OmShopCategoryDetails. It then checks that category's two
 * products and the categoryId sent for them. The other tests point URL_SHOP at a missing path to
 * see the load-failure state, and empty shop/featured to check that the categories still load.
 */
package com.dranevia.omspiritualshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop opened by PromoFunction's OMSHOP route shows its featured slider and categories; a category lists its products. */
@RunWith(RobolectricTestRunner.class)
public class OmShopHomeTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static OmShopDashboard openFromPromo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The promo payload is passed as a JSON string holding value, canTrack and analyticsValue.
        String promo = new JSONObject().put("value", "home").put("canTrack", "N").put("analyticsValue", "").toString();
        new PromoFunction().setPromotion("OMSHOP", promo, host);
        // Read from the application's shadow, which records the start made through host; that
        // intent is then used unchanged to build the dashboard.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(OmShopDashboard.class, started).setup().get();
    }

    @Test
    public void promoOpensTheShopWithSlidesAndCategories() throws Exception {
        OmShopDashboard shop = openFromPromo();
        RecyclerView categories = shop.findViewById(R.id.recyclerView);
        ViewPager slides = shop.findViewById(R.id.pager);
        // Categories and slides can arrive at different times, so both counts are awaited in a
        // single condition.
        assertTrue(Backend.await(() -> categories.getAdapter().getItemCount() == 3
                && slides.getAdapter() != null && slides.getAdapter().getCount() == 2));
        assertTrue(shop.categoriesLoaded);
        assertEquals("Panchamukhi Rudraksha mala", ((TextView) shop.findViewById(R.id.featured_news_title)).getText().toString());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lyt_cart).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.omshop_progress).getVisibility());

        // The first slide is a product ("P"): a tap opens that product.
        slides.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the pager at 1080 by 540 creates its first page view as child
        // 0.
        slides.layout(0, 0, 1080, 540);
        ((android.view.ViewGroup) slides.getChildAt(0).findViewById(R.id.lyt_parent)).getChildAt(0).performClick();
        Intent product = shadowOf(shop).getNextStartedActivity();
        assertEquals(OmShopProductDetails.class.getName(), product.getComponent().getClassName());
        assertEquals(11L, product.getLongExtra("productId", 0));

        // measure(0, 0) passes unspecified specs, and the layout pass that follows creates the row
        // at position 0.
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 1920);
        View first = categories.getLayoutManager().findViewByPosition(0);
        assertEquals("Rudraksha", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The ripple layout hands its click listener to its child.
        ((android.view.ViewGroup) first.findViewById(R.id.lyt_parent)).getChildAt(0).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        assertEquals(OmShopCategoryDetails.class.getName(), opened.getComponent().getClassName());

        OmShopCategoryDetails category = Robolectric.buildActivity(OmShopCategoryDetails.class, opened).setup().get();
        RecyclerView products = category.findViewById(R.id.recycler_view);
        assertTrue(Backend.await(() -> products.getAdapter().getItemCount() == 2));
        // Settling and then counting again shows that the list stays at two products after later
        // work has run.
        Backend.settle(300, 3000);
        assertEquals(2, products.getAdapter().getItemCount());
        // The tapped category is sent as categoryId "1" in the product list request.
        assertEquals("1", Backend.server().lastRequest("/omspritualshop/apps/api/listProduct.php").param("categoryId"));
    }

    @Test
    public void serverErrorShowsTheLoadFailure() throws Exception {
        // URL_SHOP is set in androidx default preferences before the shop opens, so its requests
        // go under /missing and fail.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("URL_SHOP", Backend.server().url() + "/missing").commit();
        OmShopDashboard shop = openFromPromo();
        // The progress hiding marks that the failed load was handled; the list and cart stay
        // hidden and categoriesLoaded stays false.
        assertTrue(Backend.await(() -> shop.findViewById(R.id.omshop_progress).getVisibility() == View.GONE));
        RecyclerView categories = shop.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.lyt_cart).getVisibility());
        assertTrue(!shop.categoriesLoaded);
    }

    /** A shop with no featured slides still opens on its categories. */
    @Test
    public void noFeaturedSlidesStillShowsTheCategories() throws Exception {
        org.json.JSONArray featured = com.dranevia.stubserver.StubData.array("shop/featured");
        while (featured.length() > 0) featured.remove(0);
        OmShopDashboard shop = openFromPromo();
        RecyclerView categories = shop.findViewById(R.id.recyclerView);
        assertTrue(Backend.await(() -> categories.getAdapter().getItemCount() == 3));
        // Settling lets any follow-up work run; with no slides the progress must still hide and
        // the screen must not finish.
        Backend.settle(300, 3000);
        assertEquals(View.GONE, shop.findViewById(R.id.omshop_progress).getVisibility());
        assertTrue(!shop.isFinishing());
    }
}
