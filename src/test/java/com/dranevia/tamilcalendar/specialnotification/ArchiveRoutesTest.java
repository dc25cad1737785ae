/*
 * Drives the main TamilDailyCalendar screen under Robolectric and checks which activity each entry
 * point starts: the NOTIFICATIONS dashboard tile, a SP_NA promo and a SP_WA promo. openedBy nests
 * an action type and its payload into the PROMO_DATA extra and builds the main screen with that
 * intent, so the routing happens during setup. promo builds the payload fields the two promo cases
 * share. Each check reads the started intent from the activity's shadow and compares its target
 * class, request code and extras.
 */
package com.dranevia.tamilcalendar.specialnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The notification feeds from the app's start: the bell tile opens the feed; a promo notification opens a special list or page. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRoutesTest {

    /** The main screen opened by a promo notification ({"actionType": .., "data": ..} under PROMO_DATA). */
    private static TamilDailyCalendar openedBy(String actionType, JSONObject data) throws Exception {
        // PROMO_DATA is one JSON string rather than bundle extras: the payload object sits under
        // data beside actionType and is serialized with toString.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), TamilDailyCalendar.class)
                .putExtra("PROMO_DATA", new JSONObject().put("actionType", actionType).put("data", data).toString());
        // setup() runs create, start and resume, so whatever the promo opens has already been
        // started when get() returns.
        return Robolectric.buildActivity(TamilDailyCalendar.class, tap).setup().get();
    }

    private static JSONObject promo(String value) throws Exception {
        // value carries the action-specific content, a JSON list descriptor for SP_NA or a page
        // address for SP_WA; the other keys are the common fields every promo in this test
        // carries.
        return new JSONObject().put("value", value).put("canTrack", "N").put("analyticsValue", "")
                .put("textShare", "Y").put("pageTitle", "பண்டிகைகள்");
    }

    @Test
    public void bellTileAndSpecialPromosOpenTheirScreens() throws Exception {
        // the intro pop-ups are done, so the later starts open only what they are about
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("INTRO_POPUP_SHOW_COUNT", 0).commit();
        // Built with no intent, so there is no PROMO_DATA and nothing opens until the tile is
        // clicked.
        TamilDailyCalendar main = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        main.DashboardItemClick(null, "NOTIFICATIONS");
        // The feed is started for a result, so it is read with getNextStartedActivityForResult,
        // which also gives the request code checked below.
        ShadowActivity.IntentForResult feed = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ArticleListActivity.class.getName(), feed.intent.getComponent().getClassName());
        assertEquals(999, feed.requestCode);

        // For SP_NA, value is itself a JSON string holding the list endpoint and its pData key;
        // the assertions below expect it to arrive unchanged as the value extra.
        String list = new JSONObject().put("url", "http://127.0.0.1/apps/api/get_special_list.php").put("pData", "FESTIVALS_2026").toString();
        TamilDailyCalendar byList = openedBy("SP_NA", promo(list).put("adBanner", "0").put("adFS", "0"));
        ShadowActivity.IntentForResult special = shadowOf(byList).getNextStartedActivityForResult();
        assertEquals(SpecialNotification.class.getName(), special.intent.getComponent().getClassName());
        assertEquals(5000, special.requestCode);
        assertEquals(list, special.intent.getStringExtra("value"));
        // This promo payload has no favourite fields, and canFav is expected to come out as N.
        assertEquals("N", special.intent.getStringExtra("canFav"));

        // The [OS] placeholder is expected to reach SpecialWebview as it stands; filling it in is
        // checked in SpecialWebviewTest.
        TamilDailyCalendar byPage = openedBy("SP_WA", promo("https://www.app-portal.example/p?os=[OS]"));
        // The web page is started with a plain startActivity, so getNextStartedActivity reads it
        // here rather than the for-result variant.
        Intent page = shadowOf(byPage).getNextStartedActivity();
        assertEquals(SpecialWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.app-portal.example/p?os=[OS]", page.getStringExtra("url"));
        assertEquals("பண்டிகைகள்", page.getStringExtra("title"));
    }
}
