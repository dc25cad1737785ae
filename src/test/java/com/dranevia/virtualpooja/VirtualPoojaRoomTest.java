/*
 * Tests the virtual pooja room in VirtualPoojaActivity end to end under Robolectric: profile
 * loading, the daily reward, choosing and paying for a deity, offerings, mantras, the exit-dialog
 * reminder, settings links, maintenance, a profile error and promotion intents. setUp signs the
 * user in through default preferences, clears static singletons, starts and resets the stub
 * backend, and registers 60-second media info for three mantra resources. Most tests go through
 * openRoom, which waits for the /profile request and a balance of 50. They then use shown, row and
 * the local await to reach fragments and list rows, and read stored transactions back with raw
 * SQLite. underItsHeader is also used by CoinStoreTest.
 */
package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.testing.FakeAndroidKeyStore;
import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryActivity;
import com.dranevia.virtualpooja.ui.godListing.GodListFragment;
import com.dranevia.virtualpooja.ui.homeScreen.ConfirmDialogFragment;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaFragment;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity;
import com.dranevia.virtualpooja.ui.homeScreen.poojaAlarm.PoojaAlarmReceiver;
import com.dranevia.virtualpooja.ui.poojaItems.PoojaItemListFragment;
import com.dranevia.virtualpooja.ui.poojaSongs.PoojaSongsFragment;
import com.dranevia.virtualpooja.ui.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Virtual pooja room: the room, deity choice, offerings, mantras, reminder, settings. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPoojaRoomTest {
    /**
     * The signed-in phone stored in setUp, expected back in the /profile request body.
     */
    private static final String PHONE = "9876543210";

    private Application app;
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        FakeAndroidKeyStore.install();
        // Singletons are cleared before this test's Application is fetched, so the app code
        // creates them again for it.
        forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = Backend.start(app);
        server.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The room is behind phone login: the signed-in state as the login flow stores it.
        prefs.edit().putBoolean("is_otc_phone_no_verified", true).putString("user_phone", PHONE).commit();
        // For each mantra raw resource, registers a 60000 ms duration with zero preparation delay
        // under both the resource DataSource and the plain URI string, so playback can prepare
        // whichever form the app uses to set its data source.
        for (String song : new String[]{"vp_ganesha_mantra", "vp_gayatri_mantra", "vp_murugan_mantra"}) {
            // getIdentifier returns 0 for an unknown name, which would give a URI ending in "/0".
            String uri = "android.resource://" + app.getPackageName() + "/"
                    + app.getResources().getIdentifier(song, "raw", app.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    /** Process-wide singletons keep the Application they first saw; each test has a new one. */
    private static void forgetSingletons() throws Exception {
        // Every field named here must exist, or getDeclaredField throws and setUp or tearDown
        // fails.
        forget(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "_instance");
        forget(com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs.class, "sharedPrefs");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
    }

    /**
     * Passing null as the target works only for static fields; for an instance field Field.set
     * throws NullPointerException.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // DialogUtils shows one dialog at a time: close one this test left open.
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
        // and leave no singleton bound to this test's Application for the next test class
        forgetSingletons();
    }

    /**
     * Advances virtual main-looper time in 100 ms steps while real time passes in 20 ms sleeps,
     * for up to 15 seconds, then tests the condition one last time.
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

    /** Opens the room the way PromoFunction's POOJA route does, and waits for the profile. */
    private VirtualPoojaActivity openRoom() {
        // The intent has no extras, so the room opens without a promotion.
        Intent intent = new Intent(app, VirtualPoojaActivity.class);
        ActivityController<VirtualPoojaActivity> c = Robolectric.buildActivity(VirtualPoojaActivity.class, intent).setup();
        VirtualPoojaActivity activity = c.get();
        // The profile is fetched asynchronously; the balance text "50" is the signal that its
        // reply has been applied.
        assertTrue("profile asked", await(() -> server.lastRequest("/profile") != null));
        assertTrue("profile loaded", await(() -> "50".equals(text(activity, R.id.coinCount))));
        return activity;
    }

    /**
     * Returns null when the view is missing or is not a TextView, so callers put the literal first
     * in equals to get false rather than an exception.
     */
    private static String text(VirtualPoojaActivity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Returns the fragment in the main container only if it is of the requested type, otherwise
     * null, so await can wait for a navigation to finish.
     */
    private static <T extends Fragment> T shown(VirtualPoojaActivity a, Class<T> type) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Counts rows whose JSON contains "type":"<type>" written with no space after the colon; a
     * payload written with a space would not be counted.
     */
    private int storedTransactions(String type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("virtualpooja.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery("SELECT tHistory FROM transaction_history", null)) {
            int n = 0;
            while (cur.moveToNext()) if (cur.getString(0).contains("\"type\":\"" + type + "\"")) n++;
            return n;
        } finally {
            db.close();
        }
    }

    /**
     * Presses Yes on the newest dialog and fails if no dialog has been shown.
     */
    private static void clickDialogYes() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.yesCard).performClick();
    }

    @Test
    public void roomLoadsProfileAndLoginRewardShowersCoins() throws Exception {
        VirtualPoojaActivity activity = openRoom();
        // The request carried the signed-in user's phone.
        StubRequest profile = server.lastRequest("/profile");
        // The body's userDetails is itself a JSON string, so it is parsed a second time to read
        // the phone.
        assertEquals(PHONE, new JSONObject(new JSONObject(profile.body).getString("userDetails")).getString("phone"));
        // The deity from the local database, and the mantra of its song list.
        assertTrue(await(() -> "விநாயகர்".equals(text(activity, R.id.godName))));
        assertTrue(await(() -> "ஓம் கம் கணபதயே நமஹ".equals(text(activity, R.id.songTitle))));

        // The day's login reward: collecting it flies ten coins to the balance.
        PoojaFragment room = shown(activity, PoojaFragment.class);
        // The reward dialog is a child fragment of PoojaFragment under the tag RewardDialog.
        ConfirmDialogFragment reward = (ConfirmDialogFragment) room.getChildFragmentManager().findFragmentByTag("RewardDialog");
        assertNotNull(reward);
        assertEquals("தினசரி வருகை பரிசு", ((TextView) reward.requireView().findViewById(R.id.dialogTitle)).getText().toString());
        reward.requireView().findViewById(R.id.btnYesContainer).performClick();
        // 50 from the profile plus the 10-coin reward gives 60.
        assertTrue(await(() -> "60".equals(text(activity, R.id.coinCount))));
        // Exactly one reward row is stored for the collected reward.
        assertTrue(await(() -> storedTransactions("reward") == 1));

        // The aarti waves the plate and starts the selected mantra.
        activity.findViewById(R.id.aartiPlate).performClick();
        // Playback can start because setUp registered media info for the mantra resources.
        assertTrue(await(() -> room.getPoojaViewModel().mantraPlaying()));
    }

    @Test
    public void choosingAnotherDeitySpendsThePoojaCost() {
        VirtualPoojaActivity activity = openRoom();
        // The room has its deities (it shows the current one) before the user changes it.
        assertTrue(await(() -> !text(activity, R.id.godName).isEmpty()));
        activity.findViewById(R.id.changeGodBtn).performClick();
        assertTrue(await(() -> shown(activity, GodListFragment.class) != null));
        GodListFragment list = shown(activity, GodListFragment.class);
        RecyclerView gods = list.requireView().findViewById(R.id.god_list);
        // Two deities are listed; position 1 is the second.
        assertTrue(await(() -> gods.getAdapter() != null && gods.getAdapter().getItemCount() == 2));

        // Murugan's first avatar: the perform button shows the cost from the profile.
        RecyclerView avatars = row(gods, 1).findViewById(R.id.avatarRecyclerView);
        // Each deity row holds its own avatar list; clicking the first avatar selects it.
        row(avatars, 0).performClick();
        // The perform cost is shown only after an avatar is selected.
        assertTrue(await(() -> "10".equals(((TextView) list.requireView().findViewById(R.id.performCost)).getText().toString())));

        list.requireView().findViewById(R.id.perform_btn).performClick();
        // Perform opens a confirmation dialog; the spend happens only after Yes.
        clickDialogYes();
        assertTrue(await(() -> prefs.getInt("avatar_id", 0) == 201));
        // 50 minus the pooja cost of 10 gives 40.
        assertTrue(await(() -> "40".equals(text(activity, R.id.coinCount))));
        assertTrue(await(() -> "முருகன்".equals(text(activity, R.id.godName))));
        // The spend is stored, and UpdateCoinWorker sends it to the server (then clears it locally).
        assertTrue(await(() -> server.lastRequest("/updateCoins") != null
                && server.lastRequest("/updateCoins").body.contains("\"type\":\"spent\",\"avatarId\":201")));
    }

    @Test
    public void notEnoughCoinsOffersTheCoinStore() throws Exception {
        // Edits the stub before the room opens, so the profile reports a cost of 500, more than
        // the 50 balance.
        JSONObject cfg = com.dranevia.stubserver.StubData.object("virtualpooja/profile");
        cfg.put("poojaCost", 500);
        VirtualPoojaActivity activity = openRoom();
        activity.findViewById(R.id.changeGodBtn).performClick();
        assertTrue(await(() -> shown(activity, GodListFragment.class) != null));
        GodListFragment list = shown(activity, GodListFragment.class);
        RecyclerView gods = list.requireView().findViewById(R.id.god_list);
        assertTrue(await(() -> gods.getAdapter() != null && gods.getAdapter().getItemCount() == 2));
        row((RecyclerView) row(gods, 1).findViewById(R.id.avatarRecyclerView), 0).performClick();
        list.requireView().findViewById(R.id.perform_btn).performClick();

        // The insufficient-balance dialog is shown at once, with no wait.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.insufficient_balance), ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        // The default 101 matches the expected value, so this passes both when avatar_id still
        // holds 101 and when it was never written.
        assertEquals(101, prefs.getInt("avatar_id", 101));
        // No spend is stored when the balance is too low.
        assertEquals(0, storedTransactions("spent"));
    }

    /** At phone size: each pick moves its row's highlight to it and the flower is saved; the list scrolls under its header. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void chosenOfferingIsSavedAndShownInTheRoom() {
        VirtualPoojaActivity activity = openRoom();
        activity.findViewById(R.id.poojaItemsBtn).performClick();
        assertTrue(await(() -> shown(activity, PoojaItemListFragment.class) != null));
        PoojaItemListFragment items = shown(activity, PoojaItemListFragment.class);
        RecyclerView categories = items.requireView().findViewById(R.id.poojaMainCatRecycler);
        // flowers, naivedyam, instruments from the deity, then the common ritual items
        assertTrue(await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 4));
        // The category list must stand below its back-button header.
        underItsHeader(items.requireView().findViewById(R.id.backButton), categories);
        // Before any pick, the benefit text is the first flower's.
        assertEquals("அருகம்புல் சமர்ப்பணம் செல்வம் தரும்.",
                ((TextView) items.requireView().findViewById(R.id.flowerBenefitTextSheet)).getText().toString());

        // Categories hold nested lists: category 0 holds flowers and category 1 holds foods;
        // position 1 is the second item in each.
        RecyclerView flowers = row(categories, 0).findViewById(R.id.recyclerView);
        row(flowers, 1).performClick();
        assertEquals("செம்பருத்தி மலர் மன அமைதி தரும்.",
                ((TextView) items.requireView().findViewById(R.id.flowerBenefitTextSheet)).getText().toString());
        RecyclerView foods = row(categories, 1).findViewById(R.id.recyclerView);
        row(foods, 1).performClick(); // பஞ்சாமிர்தம
        // Idling lets both lists rebind their highlights before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // In each list only the picked item (position 1) shows the tick.
        for (RecyclerView picks : new RecyclerView[]{flowers, foods}) {
            assertEquals(View.GONE, row(picks, 0).findViewById(R.id.selectedIcon).getVisibility());
            assertEquals(View.VISIBLE, row(picks, 1).findViewById(R.id.selectedIcon).getVisibility());
        }
        items.requireView().findViewById(R.id.useItemBtn).performClick();

        // The pick at position 1 is saved as flower 2.
        assertEquals(2, prefs.getInt("flower", -1));
        assertTrue(await(() -> shown(activity, PoojaFragment.class) != null));
        // The room shows the chosen flower, identified by its image's content description.
        assertTrue(await(() -> "செம்பருத்தி".contentEquals(activity.findViewById(R.id.flowerImage).getContentDescription())));
    }

    /** At phone size: the list scrolls under its header; a mantra plays and becomes the room's song. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void mantraPlaysAndBecomesTheRoomSong() {
        VirtualPoojaActivity activity = openRoom();
        activity.findViewById(R.id.poojaSongsBtn).performClick();
        assertTrue(await(() -> shown(activity, PoojaSongsFragment.class) != null));
        PoojaSongsFragment songs = shown(activity, PoojaSongsFragment.class);
        RecyclerView list = songs.requireView().findViewById(R.id.rv_pooja_songs_list);
        // Two songs are expected in the list.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        underItsHeader(songs.requireView().findViewById(R.id.layout_back_btn), list);
        // the screen marks the saved song a moment after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Presses play on the second song.
        row(list, 1).findViewById(R.id.imgPlayPause).performClick();
        // The row is fetched again on each poll, since a rebind can replace the view; a selected
        // subtitle marks the playing song.
        assertTrue(await(() -> {
            View r = row(list, 1);
            return r != null && ((TextView) r.findViewById(R.id.txtSongSubtitle)).isSelected();
        }));

        songs.requireView().findViewById(R.id.setPoojaMusic).performClick();
        // The default of 1 differs from the expected 2, so this passes only if the choice was
        // written.
        assertEquals(2, prefs.getInt("selected_song_id", 1));
        assertTrue(await(() -> "காயத்ரி மந்திரம்".equals(text(activity, R.id.songTitle))));
    }

    @Test
    public void exitDialogSwitchSetsTheDailyReminder() throws Exception {
        VirtualPoojaActivity activity = openRoom();
        // Back shows the exit dialog instead of leaving at once.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("பூஜை அறையிலிருந்து வெளியேறவா?", ((TextView) exit.findViewById(R.id.dialogTitle)).getText().toString());
        // The switch inside the exit dialog turns the daily reminder on.
        exit.findViewById(R.id.customSwitchContainer).performClick();

        assertTrue(prefs.getBoolean("pooja_reminder", false));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the earliest scheduled alarm, or null if there is none.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull(alarm);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The next start of the profile's pooja timings (06:00 or 18:00), or now inside one.
        int hour = at.get(java.util.Calendar.HOUR_OF_DAY);
        // Example: switching on at 10:00, outside both timings, should schedule 18:00, so the hour
        // reads 18; inside a timing the trigger is within 60 seconds of now.
        assertTrue(hour == 6 || hour == 18 || Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis()) < 60_000);

        // The alarm's broadcast posts the reminder, which opens the room.
        new PoojaAlarmReceiver().onReceive(app, new Intent());
        // The receiver above is run directly with an empty intent rather than through the alarm.
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        // The notification's PendingIntent wraps an intent that opens VirtualPoojaActivity.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(VirtualPoojaActivity.class.getName(), open.getComponent().getClassName());
        // With a default of true, reading false shows the preference was written off after the
        // reminder was posted.
        assertTrue(await(() -> !prefs.getBoolean("pooja_reminder", true)));

        // Switching it off again cancels the alarm.
        exit.findViewById(R.id.customSwitchContainer).performClick();
        // A second toggle leaves no alarm scheduled.
        assertEquals(null, shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void settingsLinkToCoinHistoryAndThePlayStore() {
        VirtualPoojaActivity room = openRoom();
        room.findViewById(R.id.settingsBtn).performClick();
        // The settings button starts SettingsActivity; that same intent is used to build it below.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ViewGroup cards = settings.findViewById(R.id.card_container);
        // Four cards; the first three are checked in order: coin history, statistics, and the
        // store link.
        assertEquals(4, cards.getChildCount());
        assertEquals("என் நாணயங்கள்", ((TextView) cards.getChildAt(0).findViewById(R.id.cardTitle)).getText().toString());
        cards.getChildAt(0).performClick();
        assertEquals(CoinHistoryActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        cards.getChildAt(1).performClick();
        assertEquals(com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        cards.getChildAt(2).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is an ACTION_VIEW intent whose data names this app's package as its id.
        assertTrue(rate.getDataString().contains("id=" + app.getPackageName()));
    }

    @Test
    public void maintenanceClosesTheRoom() throws Exception {
        // Set before the activity is built, so the first profile reply reports maintenance.
        com.dranevia.stubserver.StubData.object("virtualpooja/profile").put("isMaintenance", true);
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class,
                new Intent(app, VirtualPoojaActivity.class)).setup().get();
        // The maintenance dialog appears only after the profile answers, so it is awaited.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("பராமரிப்பு", ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        d.findViewById(R.id.yesCard).performClick();
        // Confirming the maintenance dialog finishes the room.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileServerErrorIsToldAndNothingIsCredited() throws Exception {
        // With poojaCost removed from the stub, the test expects the profile load to end in an
        // error toast.
        com.dranevia.stubserver.StubData.object("virtualpooja/profile").remove("poojaCost");
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class,
                new Intent(app, VirtualPoojaActivity.class)).setup().get();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
        // No reward dialog is added after the error, so nothing is offered or credited.
        assertEquals(null, shown(activity, PoojaFragment.class).getChildFragmentManager().findFragmentByTag("RewardDialog"));
    }

    @Test
    public void promoGodDataOffersTheEventDeity() throws Exception {
        // PromoFunction's POOJA route: the promotion's value as the god_data extra.
        Intent intent = new Intent(app, VirtualPoojaActivity.class).putExtra("god_data",
                new JSONObject().put("avatarId", 201).put("dialogTitle", "கந்த சஷ்டி").put("dialogMsg", "முருகனுக்கு பூஜை செய்யுங்கள்").toString());
        // god_data is a JSON string holding the event avatar and the dialog texts.
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class, intent).setup().get();
        // The room first shows the saved deity, before the promotion is accepted.
        assertTrue(await(() -> "விநாயகர்".equals(text(activity, R.id.godName))));
        Dialog d = null;
        // Scans every dialog shown, since the reward dialog can be present too; the last one whose
        // title matches the event title is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.dialogTitle);
            if (title != null && "கந்த சஷ்டி".contentEquals(title.getText())) d = shown;
        }
        assertNotNull(d);
        d.findViewById(R.id.yesCard).performClick();

        assertTrue(await(() -> "முருகன்".equals(text(activity, R.id.godName))));
        // The event deity is for this visit: the saved choice stays, and the next start restores it.
        assertEquals(101, prefs.getInt("avatar_id", 101));
        assertTrue(prefs.getBoolean("last_opened_is_god_event", false));
    }

    /** A promotion whose deity data lacks its dialog texts still opens the room, with its own deity. */
    @Test
    public void promoGodDataWithoutItsTextsOpensTheRoom() throws Exception {
        // god_data carries only avatarId, with no dialog texts.
        Intent intent = new Intent(app, VirtualPoojaActivity.class).putExtra("god_data", new JSONObject().put("avatarId", 201).toString());
        VirtualPoojaActivity activity = Robolectric.buildActivity(VirtualPoojaActivity.class, intent).setup().get();
        // The room still opens and shows the saved deity.
        assertTrue(await(() -> "விநாயகர்".equals(text(activity, R.id.godName))));
    }

    /** The list stands below its header, which is opaque and raised above it: rows scroll under the header, never over it. */
    static void underItsHeader(View back, View list) {
        // The header is taken to be the back button's direct parent.
        View header = (View) back.getParent();
        // Both views must be laid out with a height, and the header's bottom in screen coordinates
        // must be at or above the list's top.
        assertTrue(header.getHeight() > 0 && list.getHeight() > 0
                && com.dranevia.testing.Screen.top(header) + header.getHeight() <= com.dranevia.testing.Screen.top(list));
        // A non-null background and a higher Z mean rows scrolling under the header are hidden
        // behind it.
        assertTrue(header.getBackground() != null && header.getZ() > list.getZ());
    }

    /** At phone size: the reward dialog reads title, message, "Get coins" (inside its tappable card), then Skip. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rewardDialogReadsInOrderAtPhoneSize() {
        PoojaFragment room = shown(openRoom(), PoojaFragment.class);
        ConfirmDialogFragment reward = (ConfirmDialogFragment) room.getChildFragmentManager().findFragmentByTag("RewardDialog");
        View dialog = reward.requireView();
        // Idling completes the dialog's layout before the rectangles are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect title = new android.graphics.Rect(), yes = new android.graphics.Rect(), card = new android.graphics.Rect(), skip = new android.graphics.Rect();
        assertTrue(dialog.findViewById(R.id.dialogTitle).getGlobalVisibleRect(title));
        assertTrue(dialog.findViewById(R.id.btnYes).getGlobalVisibleRect(yes));
        assertTrue(dialog.findViewById(R.id.btnYesContainer).getGlobalVisibleRect(card));
        assertTrue(dialog.findViewById(R.id.btnNo).getGlobalVisibleRect(skip));
        // Title above the card, the "Get coins" text inside the card, and the card above Skip.
        assertTrue(title.bottom <= card.top && card.contains(yes) && card.bottom <= skip.top);
    }
}
