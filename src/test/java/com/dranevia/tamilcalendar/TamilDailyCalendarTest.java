/*
 * Robolectric checks of the app's launcher screen, TamilDailyCalendar. launch() starts whichever
 * activity the manifest marks as launcher, the texts helpers walk a view tree to collect shown
 * labels, and clickTile clicks the list row that holds a given label. Tests set the dashboard
 * theme, language and server URL through default preferences, or use the Backend test server, and
 * then read the intents the screen started. Several tests call launch() twice because the second
 * start opens pop-ups that the first does not. Preferences and Robolectric's record of started
 * intents carry across the launches within one test.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.testing.Backend;
import com.dranevia.tools.torch.OpenTorch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TamilDailyCalendarTest {

    /** Starts the manifest's launcher activity the way the launcher does. */
    private Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity declared with the MAIN action and the
        // LAUNCHER category; the assertion fails if the manifest has none.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launcher intent gives the activity the same action and category it would get
        // from the home screen.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Idling runs work the activity posted during startup, such as list layout, before the
        // test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Walks the tree depth first, each parent before its children in child order, and appends each
     * shown, non-empty TextView's text and the view itself at the same index of the two lists.
     * Only the view's own visibility is tested, not that of its ancestors.
     */
    private static void texts(View v, List<String> out, List<TextView> views) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
            views.add((TextView) v);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out, views);
    }

    /**
     * Returns only the texts; the parallel list of views is built and then dropped.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out, new ArrayList<>());
        return out;
    }

    /** Clicks the list row (the RecyclerView's child) that shows text. */
    private static void clickTile(View root, String text) {
        List<String> t = new ArrayList<>();
        List<TextView> views = new ArrayList<>();
        texts(root, t, views);
        // indexOf finds the first view with exactly this text; a text that is not shown gives -1,
        // and get throws IndexOutOfBoundsException.
        View v = views.get(t.indexOf(text));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The climb stops at the direct child of the RecyclerView, so the click lands on the row
        // view rather than on its label.
        v.performClick();
    }

    @Test
    public void classicThemeListsTheSectionsAndATileOpensItsScreen() throws Exception {
        Activity activity = launch();
        // With no theme preference set, the launcher is TamilDailyCalendar and the classic list is
        // shown instead of the grid.
        assertTrue(activity instanceof TamilDailyCalendar);
        View list = activity.findViewById(R.id.classic_dashboard_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_container).getVisibility());
        // The first three labels must appear in this order, and the Tamil strings are compared
        // exactly.
        assertEquals(List.of("நாள்காட்டி", "மாத காலண்டர்", "சுப முகூர்த்தம்"), texts(list).subList(0, 3));

        clickTile(list, "நாள்காட்டி");
        // The first tile opens Tamilcalendar.
        assertEquals(Tamilcalendar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSliderItemOnTheClassicListShowsAsATile() throws Exception {
        TamilDailyCalendar activity = (TamilDailyCalendar) launch();
        ArrayList<DashboardItem> items = new ArrayList<>();
        // A single item of type SLIDER, which the classic adapter must render as an ordinary tile
        // showing only its title.
        items.add(new DashboardItem("SLIDER", "FULLVIEW", "Offers", "", "otc_dash_dayview", "N"));
        // This list is not attached to the activity's window, so it is measured and laid out by
        // hand below.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(new com.dranevia.tamilcalendar.olddashboard.ClassicDashboardAdapter(activity, items, 0));
        // A RecyclerView binds no rows until it is measured and laid out; exact specs give it an
        // area of 1080 by 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(List.of("Offers"), texts(list));
    }

    @Test
    public void modernThemeShowsStripGridAndServerSlider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts the test server whose answers fill the settings and the slider checked below.
        Backend.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("OTC_CURRENT_THEME", "MODERN").putBoolean("ENGLISH_VIEW", true).commit();
        Activity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.classic_dashboard_list).getVisibility());

        assertEquals(List.of("Day view", "Month view", "Settings", "Help"), texts(activity.findViewById(R.id.horizontal_dashboard_container)));
        View grid = activity.findViewById(R.id.dashboard_container);
        assertEquals(List.of("Day view", "Month view", "Muhurtham"), texts(grid).subList(0, 3));

        // The slider row (index 1) first holds the sample card, then the stand-in's cards.
        RecyclerView gridList = grid.findViewById(R.id.recycler_view);
        // The test waits until the key from the server's settings is stored, and only then lays
        // out the list and counts the slider cards.
        assertTrue(Backend.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("otc_places_api_key", "").equals("stub-places-key")));
        gridList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gridList.layout(0, 0, 1080, 1920);
        RecyclerView cards = gridList.findViewById(R.id.flash_cards_recycler_view);
        // After the server answer the slider holds three cards.
        assertEquals(3, cards.getAdapter().getItemCount());
        // The grid has twenty rows, as in the unreachable-server test, so the server answer
        // changes the cards but not the number of grid rows.
        assertEquals(20, gridList.getAdapter().getItemCount());
        // A card opens its promo (the stand-in's first card: NOTIFICATIONS).
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 400);
        // View holders exist only after layout, so position 0 can be found only after the measure
        // and layout above.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImage).performClick();
        assertEquals(com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tiles on both the grid and the strip are clicked by their English labels.
        clickTile(grid, "Muhurtham");
        assertEquals(subhamuhurtham.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickTile(activity.findViewById(R.id.horizontal_dashboard_container), "Settings");
        assertEquals(SettingsDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void unreachableServerKeepsTheSampleSlider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("OTC_CURRENT_THEME", "MODERN").putString("URL_OTC", "http://127.0.0.1:1").commit();
        Activity activity = launch();
        // A condition that never holds makes this call only wait out its second argument, which
        // gives the failed fetch time to finish before the checks.
        Backend.await(() -> false, 1500);
        RecyclerView gridList = activity.findViewById(R.id.recycler_view);
        gridList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gridList.layout(0, 0, 1080, 1920);
        // Nineteen tiles plus the sample slider row; its one card stays, and no key is stored.
        assertEquals(20, gridList.getAdapter().getItemCount());
        RecyclerView cards = gridList.findViewById(R.id.flash_cards_recycler_view);
        // The single card is the sample card, kept because no server answer arrived.
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("otc_places_api_key", ""));
    }

    @Test
    public void aTileOfThePromoRouterAndANotificationOpenTheirScreens() throws Exception {
        TamilDailyCalendar activity = (TamilDailyCalendar) launch();
        // DashboardItemClick is called directly with a null view, so only the code string picks
        // the screen.
        activity.DashboardItemClick(null, "EBOOK");
        assertEquals(com.dranevia.tamilcalendar.ebook.BookDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.DashboardItemClick(null, "MATRIMONY");
        assertEquals(com.dranevia.matrimony.OmMatrimony.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.DashboardItemClick(null, "OMC");
        assertEquals(com.dranevia.tamilcalendar.classifieds.ClassifiedsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With SCREEN "1" and PRIOR_DATE "Y", the activity must start the day view for the next
        // day's date.
        Intent tomorrow = new Intent(RuntimeEnvironment.getApplication(), TamilDailyCalendar.class)
                .putExtra("SCREEN", "1").putExtra("PRIOR_DATE", "Y");
        Activity fromNotification = Robolectric.buildActivity(TamilDailyCalendar.class, tomorrow).setup().get();
        // This second start also opens the first intro pop-up, after the day view.
        assertEquals(com.dranevia.tamilcalendar.details.IntroPopupActivity.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());
        Intent dayView = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(Tamilcalendar.class.getName(), dayView.getComponent().getClassName());
        // The expected date is computed when the test runs: Calendar.add(DATE, 1) rolls over the
        // end of a month or year, and the ENGLISH locale fixes the digits of the dd-MM-yyyy text.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 1);
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.ENGLISH).format(day.getTime()), dayView.getStringExtra("clickDate"));
    }

    /** The class names of the activities started since the last call. */
    private static List<String> started(Activity activity) {
        List<String> out = new ArrayList<>();
        // Pops started intents until none is left, so each call sees only those started since the
        // previous call. A Type extra is appended after a colon, giving for example the pop-up's
        // class name followed by ":Rasi".
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) out.add(i.getComponent().getClassName() + (i.hasExtra("Type") ? ":" + i.getStringExtra("Type") : ""));
        return out;
    }

    @Test
    public void theSecondStartAsksANewUserForTheirRasi() throws Exception {
        Activity first = launch();
        // The first start opens nothing.
        assertEquals(List.of(), started(first));
        Activity second = launch();
        assertEquals(List.of(com.dranevia.tamilcalendar.details.IntroPopupActivity.class.getName() + ":Rasi"), started(second));
    }

    @Test
    public void theStartFetchesAppSettingsAndOpensANewServerPopUpUntilDismissedForGood() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.start().reset();
        // The server's settings answer gets a popup_config with canShow "Y" and popupId 7, which
        // the app must store as POPUP_ID.
        com.dranevia.stubserver.StubData.object("settings/app_settings").put("popup_config", new org.json.JSONObject().put("canShow", "Y").put("popupId", 7));
        // JobIntentService keeps each service's job queue, with an earlier test's JobScheduler, in a static map.
        java.lang.reflect.Field queues = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((java.util.Map<?, ?>) queues.get(null)).clear();
        Activity activity = launch();
        // The first start opens no activity, because the pop-up needs the settings fetched first.
        assertEquals(List.of(), started(activity));
        // The start queued CalendarService's settings job; the system runs its work.
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(js.getAllPendingJobs().stream().anyMatch(j -> j.getService().getClassName().equals(CalendarService.class.getName())));
        // The job's work is run by hand: a service is created and onHandleWork is called with the
        // settings action.
        Robolectric.buildService(CalendarService.class).create().get()
                .onHandleWork(new Intent().setAction("com.dranevia.tamilcalendar.ACTION_GET_APP_BASIC_SETTINGS"));
        // The app keeps these settings in its own named preferences file, not in the default one.
        android.content.SharedPreferences settings = app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        assertTrue(Backend.await(() -> settings.getInt("POPUP_ID", 0) == 7));
        // A non-null lastRequest shows the app called the settings endpoint.
        assertNotNull(Backend.server().lastRequest("/apps/api/get_app_settings.php"));

        assertTrue(started(launch()).contains(PopUpActivity.class.getName()));
        // Pressing the pop-up's "don't show again" with a null view must stop later starts from
        // opening it.
        Robolectric.buildActivity(PopUpActivity.class).setup().get().DontShowAgain(null);
        assertTrue(!started(launch()).contains(PopUpActivity.class.getName()));
    }

    @Test
    public void backAsksForARatingOnceThenLeaves() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        // getLatestDialog returns the last dialog shown, here the rate prompt opened by the first
        // back press.
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(R.string.exit_rate_title), ((TextView) rate.findViewById(R.id.dialog_title)).getText().toString());
        // The positive button closes the prompt without leaving, and the next back press finishes
        // the activity.
        rate.findViewById(R.id.dialog_positive).performClick();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
