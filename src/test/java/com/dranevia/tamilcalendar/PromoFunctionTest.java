package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dranevia.omspiritualshop.OmShopDashboard;
import com.dranevia.tamilcalendar.ebook.BookDashboard;
import com.dranevia.tamilcalendar.omastro.OmAstroDashboard;
import com.dranevia.tamilcalendar.omastro.OmAstroOrders;
import com.dranevia.tamilcalendar.omastro.OmAstroProductList;
import com.dranevia.tamilcalendar.otc_renderviews.NativeContentActivity;
import com.dranevia.utils.PlayerState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app-wide promo router: a promo's source code opens the screen the router names. */
@RunWith(RobolectricTestRunner.class)
public class PromoFunctionTest {

    private static String promo(String value) throws Exception {
        return new JSONObject().put("value", value).put("canTrack", "N").put("analyticsValue", "").toString();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent next(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void omAstroProductPromoOpensTheProductScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        String value = new JSONObject().put("productId", "ADP1").put("landing", "D").put("cancelledOrderId", "").put("navSrc", "PROMO_X").toString();

        new PromoFunction().setPromotion("OMASTRO", promo(value), host);

        Intent started = next(app);
        assertEquals(OmAstroProductList.class.getName(), started.getComponent().getClassName());
        assertEquals("ADP1", started.getStringExtra("productId"));
        assertEquals("D", started.getStringExtra("landing"));
    }

    @Test
    public void ordersWhenSignedOutGoToTheDashboardForResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", false).apply();
        Activity host = host();

        new PromoFunction().setPromotion("ORDERS", promo(""), host);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(OmAstroDashboard.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", true).apply();
        new PromoFunction().setPromotion("ORDERS", promo(""), host);
        assertEquals(OmAstroOrders.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void nativePageShopAndBookPromosOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        String page = "{\"title\":\"T\",\"data\":{\"list\":[]}}";

        new PromoFunction().setPromotion("NWA1", promo(page), host);
        Intent nativePage = next(app);
        assertEquals(NativeContentActivity.class.getName(), nativePage.getComponent().getClassName());
        assertEquals(page, nativePage.getBundleExtra("nwa_bundle").getString("pDetails"));

        new PromoFunction().setPromotion("OMSHOP", promo("{\"cat\":\"1\"}"), host);
        Intent shop = next(app);
        assertEquals(OmShopDashboard.class.getName(), shop.getComponent().getClassName());
        assertEquals("{\"cat\":\"1\"}", shop.getBundleExtra("omshop_bundle").getString("promoData"));

        new PromoFunction().setPromotion("EBOOK", promo(""), host);
        assertEquals(BookDashboard.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void templePromoWithAMissingKeyOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        PlayerState.queueB.clear();

        new PromoFunction().setPromotion("TC", promo("{\"code\":\"T1\"}"), host);

        assertNull(next(app));
        assertEquals(0, PlayerState.queueB.size());
    }

    @Test
    public void nativePageDrawsThePromoContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("pDetails", "{\"title\":\"பக்கம்\",\"data\":{\"list\":[{\"type\":\"subHead\",\"title\":\"தலைப்பு\",\"align\":\"C\"}]}}");
        Intent open = new Intent(app, NativeContentActivity.class).putExtra("nwa_bundle", bundle);

        NativeContentActivity page = Robolectric.buildActivity(NativeContentActivity.class, open).setup().get();

        assertEquals("பக்கம்", page.getSupportActionBar().getTitle().toString());
        android.widget.LinearLayout content = page.findViewById(R.id.contentView);
        assertEquals(1, content.getChildCount());
        assertNotNull(content.getChildAt(0));
    }
}
