package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.testing.Backend;
import com.dranevia.testing.FakeAndroidKeyStore;
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPayment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** J132 + J135: buying a coin plan credits the coins and UpdateCoinWorker (via HiltWorkerFactory) syncs the purchase. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {

    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Process-wide singletons keep an earlier test's Application; each test has a new one. */
    @Before
    public void forgetEarlierApplications() throws Exception {
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
        FakeAndroidKeyStore.install();
        forget(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "_instance");
        forget(SecureSharedPrefs.class, "sharedPrefs");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        Backend.start().reset();
    }

    @Test
    public void paidPlanCreditsCoinsAndIsSyncedToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int before = SecureSharedPrefs.INSTANCE.getCoins(app);

        // Opened as VirtualPoojaActivity.paymentScreen opens it.
        Intent open = new Intent(app, VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        ActivityController<VirtualPoojaPayment> controller = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup();
        StubRequest purchase = Backend.awaitRequest("/coinPurchase", 10_000);
        assertNotNull(purchase);
        assertEquals(2, new JSONObject(purchase.body).getInt("planId"));

        // Razorpay's checkout (OtcPaymentActivity) answers request 888 with the payment data.
        Intent paid = new Intent().putExtra("paymentData",
                "{\"razorpay_order_id\":\"order_1\",\"razorpay_payment_id\":\"pay_1\",\"razorpay_signature\":\"sig\"}");
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(controller.get(), 888, Activity.RESULT_OK, paid);

        assertTrue(Backend.await(() -> SecureSharedPrefs.INSTANCE.getCoins(app) == before + 120, 30_000));
        StubRequest sync = Backend.awaitRequest("/updateCoins", 15_000);
        assertNotNull(sync);
        JSONArray sent = new JSONObject(sync.body).getJSONArray("transactions");
        assertEquals(1, sent.length());
        assertEquals("credited", sent.getJSONObject(0).getString("type"));
        assertEquals("pay_1", sent.getJSONObject(0).getJSONObject("paymentInfo").getString("razorpay_payment_id"));
        assertEquals(2, sent.getJSONObject(0).getInt("planId"));
    }

    /** A checkout that comes back cancelled credits nothing and tells the failure. */
    @Test
    public void cancelledCheckoutCreditsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int before = SecureSharedPrefs.INSTANCE.getCoins(app);
        Intent open = new Intent(app, VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        ActivityController<VirtualPoojaPayment> controller = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup();
        assertNotNull(Backend.awaitRequest("/coinPurchase", 10_000));

        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(controller.get(), 888, Activity.RESULT_CANCELED, null);

        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.dranevia.tamilcalendar.R.string.virtualpooja_coinspayment_failure),
                ((android.widget.TextView) d.findViewById(com.dranevia.tamilcalendar.R.id.dialogTitle)).getText().toString());
        assertEquals(before, SecureSharedPrefs.INSTANCE.getCoins(app));
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
    }
}
