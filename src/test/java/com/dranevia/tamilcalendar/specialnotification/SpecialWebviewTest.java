/*
 * Builds SpecialWebview with the extras a SP_WA promo produces and checks the loaded page, the
 * title, sharing, the offline layout and the loading dialog. open() sets url, textShare and title
 * on the intent. Each test then reads the Robolectric WebView shadow, whose last loaded URL shows
 * what the screen passed to the WebView without any network fetch.
 */
package com.dranevia.tamilcalendar.specialnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The web page a SP_WA promo opens, its URL placeholders filled, with share. */
@RunWith(RobolectricTestRunner.class)
public class SpecialWebviewTest {

    /** The extras PromoFunction's SP_WA case puts on the intent. */
    private SpecialWebview open(String url) {
        // These three extras are all the screen receives from the SP_WA route.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialWebview.class)
                .putExtra("url", url).putExtra("textShare", "Y").putExtra("title", "பொங்கல்");
        return Robolectric.buildActivity(SpecialWebview.class, intent).setup().get();
    }

    @Test
    public void pageLoadsWithPlaceholdersFilledAndShares() {
        // Two placeholders: [OS] is expected to become android, and [V] is checked only for being
        // replaced.
        SpecialWebview activity = open("https://www.app-portal.example/p?os=[OS]&v=[V]");
        WebView web = activity.findViewById(R.id.webview);
        // Robolectric records the URL passed to loadUrl without fetching it.
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://www.app-portal.example/p?os=android&v="));
        assertTrue(loaded, !loaded.contains("[V]"));
        assertEquals("பொங்கல்", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        activity.findViewById(R.id.shareEntryFab).performClick();
        // Sharing starts a chooser; the ACTION_SEND intent it wraps is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the DefaultShareText string resource.
        assertEquals(activity.getString(R.string.DefaultShareText), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineShowsTheRetryLayoutInsteadOfThePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before the activity is built, so the screen sees the device
        // as offline from its first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        SpecialWebview activity = open("https://www.app-portal.example/p");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        // Nothing was handed to loadUrl at all, so the page was not just hidden but never
        // requested.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The page area fills the screen below the title (Robolectric's WebView itself measures 0x0), and "Loading..." goes once the page has loaded. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void pageShowsAtPhoneSizeAndTheLoadingDialogGoesWhenItHasLoaded() {
        SpecialWebview activity = open("https://www.app-portal.example/p");
        WebView web = activity.findViewById(R.id.webview);
        // Idling the main looper completes layout before sizes and visibility are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView measures 0x0 under Robolectric, so its MATCH_PARENT height and its parent's
        // visible area are checked instead.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
        assertTrue(((View) web.getParent()).getGlobalVisibleRect(new Rect()));
        // onPageFinished is called by hand because Robolectric's WebView never finishes a load by
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The latest dialog is the Loading dialog the screen showed, and finishing the page must
        // dismiss it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
