/*
 * Tests the coin store fragment inside VirtualPoojaActivity under Robolectric, with its plans
 * served by the test backend. Some tests edit StubData before opening the activity. Each test
 * signs in through default shared preferences, opens the store through coinStoreScreen, and polls
 * with a local helper until the plan list has its expected size. It then clicks rows or buttons
 * and checks the payment Intent that was started, the error view, adapter notifications or
 * on-screen layout. tearDown clears the dialog held by DialogUtils so a dialog left by one test
 * does not carry into the next.
 */
package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.testing.FakeAndroidKeyStore;
import com.dranevia.virtualpooja.ui.coinStore.CoinStoreFragment;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPayment;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The coin store the room opens (CoinStoreListener.coinStoreScreen), its plans from /plans, and the chosen plan's payment. */
@RunWith(RobolectricTestRunner.class)
public class CoinStoreTest {
    /**
     * The current test's Application, used for preferences and string lookups.
     */
    private Application app;

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        // The backend is reset at the start of every test; tests change StubData only after this
        // point.
        Backend.start(app).reset();
        // The room is behind phone login: the signed-in state as the login flow stores it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_otc_phone_no_verified", true).putString("user_phone", "9876543210").commit();
    }

    @After
    public void tearDown() {
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
    }

    /**
     * Polls for up to 15 seconds. Each round advances the main looper by 100 ms of virtual time so
     * posted UI work runs, tests the condition, then sleeps 20 ms of real time so background
     * threads can progress. Returns false if interrupted. After the deadline the condition is
     * tested once more, so a condition met during the last sleep still passes.
     */
    private static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * coinStoreScreen does not add the fragment at once, so the tag lookup is awaited. The cast
     * fails if a fragment of another type holds the tag.
     */
    private CoinStoreFragment openStore(VirtualPoojaActivity activity) {
        activity.coinStoreScreen();
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("coinStoreScreen") != null));
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("coinStoreScreen");
        return (CoinStoreFragment) f;
    }

    /**
     * An exact 1080x1920 measure and layout makes the layout manager bind visible rows;
     * findViewByPosition still returns null for a position that has not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void tappedPlanOpensItsPayment() {
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class).setup().get();
        CoinStoreFragment store = openStore(activity);
        RecyclerView plans = store.requireView().findViewById(R.id.coinItemRecyclerView);
        // Four plans are expected from the stub's plan list.
        assertTrue(await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 4));

        // Tapping a plan selects it; Buy Now pays for the selected plan.
        row(plans, 2).performClick();
        // Position 2 is the third plan; its visible tick shows it is now the selected one.
        assertEquals(View.VISIBLE, row(plans, 2).findViewById(R.id.selectedIcon).getVisibility());
        store.requireView().findViewById(R.id.btnBuyNow).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirtualPoojaPayment.class.getName(), payment.getComponent().getClassName());
        // planId 3 and coinCount 300 are the third plan's values, passed to the payment screen as
        // Intent extras.
        assertEquals(3, payment.getIntExtra("planId", 0));
        assertEquals(300, payment.getIntExtra("coinCount", 0));
    }

    @Test
    public void planPricedWithPaiseOpensItsPayment() throws Exception {
        // Edits the shared stub before the activity opens, so the third plan's price text has a
        // fractional part; the flow below must still reach payment.
        StubData.object("virtualpooja/plans").getJSONArray("planList").getJSONObject(2).put("price", "₹199.50");
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class).setup().get();
        CoinStoreFragment store = openStore(activity);
        RecyclerView plans = store.requireView().findViewById(R.id.coinItemRecyclerView);
        assertTrue(await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 4));

        // The row's own Buy and then Buy Now both pay for it.
        row(plans, 2).findViewById(R.id.buyContainer).performClick();
        // Each click starts its own payment intent. Because each call consumes one queued intent,
        // the next check sees the Buy Now intent, not the row's.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("planId", 0));
        store.requireView().findViewById(R.id.btnBuyNow).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("planId", 0));
    }

    @Test
    public void plansArrivingOnRetryAreReportedToTheGrid() throws Exception {
        // Keeps the original plan list so it can be restored before the retry.
        JSONArray planList = StubData.object("virtualpooja/plans").getJSONArray("planList");
        StubData.object("virtualpooja/plans").put("planList", new JSONArray());
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class).setup().get();
        View store = openStore(activity).requireView();
        // With an empty plan list the store first shows its error view.
        assertTrue(await(() -> store.findViewById(R.id.noInternetView).getVisibility() == View.VISIBLE));
        RecyclerView plans = store.findViewById(R.id.coinItemRecyclerView);
        boolean[] told = {false};
        // Registered after the empty first load, so only notifications from the retry set the
        // flag. The one-element array lets the anonymous observer write to it.
        plans.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // Restores the plans in the stub so the retry receives them.
        StubData.object("virtualpooja/plans").put("planList", planList);
        store.findViewById(R.id.btnRetry).performClick();
        assertTrue(await(() -> plans.getAdapter().getItemCount() == 4));
        // RecyclerView's observer leaves onChanged uncalled for range-only notifications such as
        // notifyItemRangeInserted, so this checks for a full data-set change.
        assertTrue(told[0]);
    }

    /** At phone size the store covers the room with its own background, its packs stay under its header, Buy now has its word and is on screen, and a selected plan shows it. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void storeAndBuyNowShowAtPhoneSize() {
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class).setup().get();
        View store = openStore(activity).requireView();
        RecyclerView plans = store.findViewById(R.id.coinItemRecyclerView);
        // Layout checks wait until all four plans are bound.
        assertTrue(await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 4));
        TextView buyNow = store.findViewById(R.id.btnBuyNow);
        assertEquals(app.getString(R.string.buy_now), buyNow.getText().toString());
        assertTrue(buyNow.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(plans.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(store.getBackground() != null);
        // Uses the shared check: header above the list, with a background and a higher Z.
        VirtualPoojaRoomTest.underItsHeader(store.findViewById(R.id.backBtn), plans); // the packs scroll under the title and coins
        // the selected plan shows its tick art, and each plan its own Buy (the selected icon had no art, Buy was 0 px)
        plans.getChildAt(1).performClick();
        // Idling lets the selection rebind before the tick is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.ImageView tick = plans.getChildAt(1).findViewById(R.id.selectedIcon);
        // The tick needs both a drawable and a visible rectangle to pass.
        assertTrue(tick.getDrawable() != null && tick.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(plans.getChildAt(0).findViewById(R.id.buyContainer).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void emptyPlanListShowsTheErrorView() throws Exception {
        // An empty plan list, set before the activity opens, makes the store show its error.
        StubData.object("virtualpooja/plans").put("planList", new JSONArray());
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class).setup().get();
        CoinStoreFragment store = openStore(activity);
        View error = store.requireView().findViewById(R.id.noInternetView);
        TextView title = store.requireView().findViewById(R.id.txtViewErrorTitle);
        // The error title switching to the went_wrong string shows the empty response was handled.
        assertTrue(await(() -> title.getText().toString().equals(app.getString(R.string.went_wrong))));
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
