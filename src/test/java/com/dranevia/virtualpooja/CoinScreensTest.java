/*
 * Checks the coin history and pooja statistics screens under Robolectric, each test starting from
 * one unsent "spent" row in the app's Room database. The @Before step writes that row through the
 * DAO and closes the database, so the activities opened later read the same file. Most tests build
 * an activity, wait with Backend.await until its list or balance fills, and then assert on counts,
 * text or on-screen rectangles. One test puts a loopback HttpServer in the backend's place that
 * inserts a row during each request. It then reads the table back with raw SQLite to see which
 * rows are left.
 */
package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.testing.FakeAndroidKeyStore;
import com.dranevia.virtualpooja.data.local.database.VirtualPoojaDb;
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory;
import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryActivity;
import com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Coin history and pooja statistics, opened as the VP settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest {

    /**
     * Runs before every test. The fake key store and the backend are started before the database
     * is touched, so each test begins from the same backend and exactly one stored row.
     */
    @Before
    public void backendAndOneUnsyncedPooja() throws Exception {
        FakeAndroidKeyStore.install();
        Backend.start();
        // A pooja paid with 10 coins, kept locally until the server has it (as GodListingViewModel stores it).
        VirtualPoojaDb db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), VirtualPoojaDb.class, "virtualpooja.db")
                .createFromAsset("virtualpooja.db").fallbackToDestructiveMigration(true).allowMainThreadQueries().build();
        // The row stores its payload as one JSON string. Its coinCount of 10 is the amount the
        // balance assertion subtracts. Its transactionId T-test-1 is the value
        // storedTransactionIds would report if the row were still in the table.
        TransactionHistory row = new TransactionHistory(0, "{\"type\":\"spent\",\"avatarId\":201,\"godId\":2,"
                + "\"date\":\"January 14, 2026\",\"coinCount\":10,\"transactionId\":\"T-test-1\"}");
        // runBlocking turns the suspending storeTransaction into a blocking call, with the lambda
        // passing the coroutine continuation straight through, so the insert has finished before
        // the database is closed.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> db.virtualPoojaDao().storeTransaction(row, cont));
        // Closing here leaves the file to the activity's own database instance and to the raw
        // SQLite reads in the tests.
        db.close();
    }

    @Test
    public void historySendsTheLocalPoojaAndShowsItWithTheBalance() {
        // setup() takes the activity through create, start and resume, which begins its history
        // load.
        CoinHistoryActivity activity = Robolectric.buildActivity(CoinHistoryActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.coinCardValue);
        RecyclerView list = activity.findViewById(R.id.coinHistoryList);
        // The list and balance fill asynchronously. Waiting for a non-empty adapter keeps the
        // assertions below from running before the backend has answered.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));

        assertEquals("40", balance.getText().toString()); // 50 start coins - 10
        // One row: the single spend stored in the setup step.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** A pooja stored while the history request is open was never sent, so it stays to be sent next time. */
    @Test
    public void aPoojaStoredWhileTheHistoryLoadsIsKept() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This server replaces the usual backend through the URL_VIRTUAL_POOJA preference. On
        // every request it inserts a T-new row before answering, and its reply carries a balance
        // of 40 and an empty tData list.
        HttpServer server = CoinSyncWorkerTest.serverStoringARowWhileItAnswers(app,
                "{\"tData\":[],\"walletSummary\":{\"title\":\"Coins\",\"value\":40},\"loadMore\":false,\"endIndex\":0}");
        try {
            CoinHistoryActivity activity = Robolectric.buildActivity(CoinHistoryActivity.class).setup().get();
            TextView balance = activity.findViewById(R.id.coinCardValue);
            // The balance reaching 40 shows the reply has been applied to the screen.
            assertTrue(Backend.await(() -> "40".equals(balance.getText().toString())));
            // Trace: before the request the table holds T-test-1; the handler adds T-new during
            // the request; once the load succeeds only T-new is expected to remain. So the wait
            // succeeds only when the ids read back are exactly "T-new".
            assertTrue(Backend.await(() -> storedTransactionIds().equals("T-new")));
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion above
            // has failed.
            server.stop(0);
        }
    }

    /**
     * Joins each row's transactionId in table order with no separator. For example, rows T-a and
     * T-b give "T-aT-b", and an empty table gives "". The database is opened read-only, so these
     * reads write nothing.
     */
    private static String storedTransactionIds() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("virtualpooja.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // replaceAll keeps only group 1 when the whole string matches. A row with no transactionId
        // field has no match, so its full JSON is appended unchanged.
        try (Cursor rows = db.rawQuery("SELECT tHistory FROM transaction_history", null)) {
            StringBuilder ids = new StringBuilder();
            while (rows.moveToNext()) ids.append(rows.getString(0).replaceAll(".*\"transactionId\":\"([^\"]*)\".*", "$1"));
            return ids.toString();
        } finally {
            db.close();
        }
    }

    /** At phone size the history has its title and its list is on screen; a row's type and date stand beside its amount (all were one column). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void historyShowsItsTitleAndListAtPhoneSize() {
        CoinHistoryActivity activity = Robolectric.buildActivity(CoinHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.coinHistoryList);
        // Rows are bound only once the adapter has items, so the row views below exist only after
        // this wait.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        java.util.ArrayList<View> titles = new java.util.ArrayList<>();
        // Collects every view in the window showing the history title string; exactly one must
        // exist and it must be on screen.
        activity.getWindow().getDecorView().findViewsWithText(titles, activity.getString(R.string.vp_coin_history), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertTrue(titles.get(0).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(list.getGlobalVisibleRect(new android.graphics.Rect()));
        // Child 0 is the first row laid out, taken from the list's own children.
        View row = list.getChildAt(0);
        android.graphics.Rect amount = new android.graphics.Rect(), type = new android.graphics.Rect(), date = new android.graphics.Rect();
        row.findViewById(R.id.coinCountV).getGlobalVisibleRect(amount);
        row.findViewById(R.id.titleV).getGlobalVisibleRect(type);
        row.findViewById(R.id.dateV).getGlobalVisibleRect(date);
        // Type must end left of the amount, date must start below type, and the amount must
        // overlap both vertically. For example, type 0–200 by 0–40, amount starting at x ≥ 200 and
        // spanning y 10–70, and date from y 40 down.
        assertTrue(type.right <= amount.left && type.bottom <= date.top && type.top < amount.bottom && amount.top < date.bottom);
    }

    @Test
    public void statisticsCountThePoojaForItsGodByName() {
        PoojaStatsActivity activity = Robolectric.buildActivity(PoojaStatsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.pooja_stats_list);
        // The statistics load asynchronously, like the history list.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals(1, list.getAdapter().getItemCount());
        // The first summary number reads 1 for the one stored pooja.
        assertEquals("1", ((TextView) activity.findViewById(R.id.pooja_count_view1)).getText().toString());
        // An exact 1080x1920 measure and layout makes the list bind its first view holder; without
        // it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The row shows the deity by its name rather than by the godId stored in the row.
        assertEquals("முருகன்", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
    }

    /** At phone size the statistics have their title, and each summary number stands beside its label (labels and numbers were two stacks). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void statisticsNumbersStandBesideTheirLabelsAtPhoneSize() {
        PoojaStatsActivity activity = Robolectric.buildActivity(PoojaStatsActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.pooja_count_view1);
        // The summary number is filled after loading, so it is awaited first.
        assertTrue(Backend.await(() -> "1".equals(number.getText().toString())));
        // Idling the main looper runs pending layout passes before the rectangles are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.graphics.Rect label = new android.graphics.Rect(), value = new android.graphics.Rect(), title = new android.graphics.Rect();
        java.util.ArrayList<View> titles = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, activity.getString(R.string.pooja_stats_history), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(titles.get(0).getGlobalVisibleRect(title));
        assertTrue(activity.findViewById(R.id.pooja_count_desc1).getGlobalVisibleRect(label));
        assertTrue(number.getGlobalVisibleRect(value));
        // Title above the label, label ending left of its number, and label and number sharing one
        // top edge.
        assertTrue(title.bottom <= label.top && label.right <= value.left && label.top == value.top);
    }
}
