/*
 * Runs UpdateCoinWorker through a real WorkManager instance under Robolectric and checks what is
 * left in transaction_history in three cases: no active network, a server that inserts a row while
 * it answers success, and a server that answers 500. setUp clears WorkManager's static instances
 * by reflection so getInstance starts over for this test's Application, starts the backend, and
 * stores one spent row. storedRows counts rows through raw SQLite, separate from Room.
 * serverStoringARowWhileItAnswers is also used by CoinScreensTest.
 */
package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceManager;
import androidx.room.Room;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dranevia.testing.Backend;
import com.dranevia.virtualpooja.data.local.database.VirtualPoojaDb;
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory;
import com.dranevia.virtualpooja.utils.UpdateCoinWorker;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** UpdateCoinWorker, built by the app's HiltWorkerFactory, keeps unsynced coin rows while offline. */
@RunWith(RobolectricTestRunner.class)
public class CoinSyncWorkerTest {
    private Application app;

    /**
     * Sets a static field to null by reflection. getDeclaredField throws NoSuchFieldException if
     * the named field does not exist, which fails setUp.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Both static instances are cleared; otherwise getInstance could return an instance built
        // for an earlier test.
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        app = RuntimeEnvironment.getApplication();
        Backend.start(app).reset();
        VirtualPoojaDb db = Room.databaseBuilder(app, VirtualPoojaDb.class, "virtualpooja.db")
                .createFromAsset("virtualpooja.db").fallbackToDestructiveMigration(true).allowMainThreadQueries().build();
        // The single pending row (T-offline-1) that each test expects to be kept.
        TransactionHistory row = new TransactionHistory(0, "{\"type\":\"spent\",\"avatarId\":101,\"godId\":1,"
                + "\"date\":\"January 14, 2026\",\"coinCount\":10,\"transactionId\":\"T-offline-1\"}");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> db.virtualPoojaDao().storeTransaction(row, cont));
        db.close();
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table reads 0.
     */
    private int storedRows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("virtualpooja.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery("SELECT COUNT(*) FROM transaction_history", null)) {
            cur.moveToFirst();
            return cur.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * Enqueues the worker and waits up to 15 seconds for a finished state. An exception while
     * reading the future counts as not finished yet. A worker that asks to retry returns to
     * ENQUEUED, which is not finished, so this helper suits only runs that end in success or
     * failure.
     */
    private WorkInfo.State runSync() throws Exception {
        // Enqueued as GodListingViewModel / VirtualPoojaPaymentViewModel enqueue it.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateCoinWorker.class).build();
        WorkManager wm = WorkManager.getInstance(app);
        wm.enqueue(request);
        assertTrue(Backend.await(() -> {
            try {
                return wm.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        }, 15_000));
        return wm.getWorkInfoById(request.getId()).get().getState();
    }

    @Test
    public void offlineSyncSendsNothingAndKeepsTheRows() throws Exception {
        // A null active NetworkInfo makes the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(WorkInfo.State.FAILED, runSync());
        // No /updateCoins request reached the backend, and the row is still there.
        assertNull(Backend.server().lastRequest("/updateCoins"));
        assertEquals(1, storedRows());
    }

    /**
     * A virtual pooja server, pointed at by URL_VIRTUAL_POOJA, that stores a new coin row (T-new)
     * while each request is open and then answers reply.
     */
    static HttpServer serverStoringARowWhileItAnswers(Application app, String reply) throws Exception {
        // Port 0 binds a free port on the loopback address; backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Context "/" matches every path. The insert runs before any response bytes go out, so the
        // row exists while the client is still waiting.
        server.createContext("/", exchange -> {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("virtualpooja.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("INSERT INTO transaction_history (tHistory) VALUES ('{\"type\":\"spent\",\"transactionId\":\"T-new\"}')");
            db.close();
            byte[] body = reply.getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Passing the byte length sets a fixed Content-Length for the reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit() writes synchronously, so the app sees this URL before any request is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("URL_VIRTUAL_POOJA", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }

    /** A coin row stored while the upload is in flight was not sent, so a successful sync keeps it. */
    @Test
    public void aRowStoredDuringTheUploadIsKept() throws Exception {
        HttpServer server = serverStoringARowWhileItAnswers(app, "{\"isSuccess\":true}");
        try {
            // Trace: T-offline-1 is stored; the handler adds T-new during the upload, giving 2
            // rows; a successful sync removes only the row it sent, leaving 1.
            assertEquals(WorkInfo.State.SUCCEEDED, runSync());
            assertEquals(1, storedRows());
        } finally {
            server.stop(0);
        }
    }

    /** A server answering an error keeps the rows and leaves the sync queued for another attempt. */
    @Test
    public void aServerErrorKeepsTheRowsAndRetries() throws Exception {
        // A second server that answers every request with status 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("URL_VIRTUAL_POOJA", "http://127.0.0.1:" + failing.getAddress().getPort()).commit();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateCoinWorker.class).build();
            WorkManager wm = WorkManager.getInstance(app);
            wm.enqueue(request);
            // Waits for the first attempt to end: one run attempt and no longer RUNNING. Because
            // retried work goes back to ENQUEUED rather than finishing, runSync's wait is not used
            // here.
            assertTrue(Backend.await(() -> {
                try {
                    WorkInfo info = wm.getWorkInfoById(request.getId()).get();
                    return info.getRunAttemptCount() == 1 && !info.getState().equals(WorkInfo.State.RUNNING);
                } catch (Exception e) {
                    return false;
                }
            }, 15_000));
            // ENQUEUED rather than FAILED shows the worker asked for a retry.
            assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfoById(request.getId()).get().getState());
            assertEquals(1, storedRows());
        } finally {
            failing.stop(0);
        }
    }
}
