/*
 * Exercises the baby names screens under Robolectric. The home lists rasi cards or English
 * letters, depending on ENGLISH_VIEW. Taps there start the name-list activities for result, and
 * those lists and the favourites activity fill in after setup, so the tests wait on their counts
 * or texts. Each test captures the intent a screen started and builds the next activity from that
 * same intent, so extras such as starIndex and gender pass through as the screen set them.
 * shownList finds the RecyclerView of the pager page on screen, and row forces a list to lay out
 * so a row can be read.
 */
package com.dranevia.babynames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Baby names opened by the class name FeatureRequestActivity starts once the module is in:
 * Tamil names by rasi, star and letter, English names by letter, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyNamesTest {

    private static BabyNamesActivity openHome(boolean english) {
        // commit() writes at once, so the preference is in place before buildActivity creates the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", english).commit();
        // The component is named by package and class strings, the form used to reach this screen
        // by class name.
        Intent intent = new Intent().setClassName("com.dranevia.tamilcalendar", "com.dranevia.babynames.BabyNamesActivity");
        return Robolectric.buildActivity(BabyNamesActivity.class, intent).setup().get();
    }

    /** The list of the pager's page now shown (a fragment's RecyclerView). */
    private static RecyclerView shownList(androidx.fragment.app.FragmentActivity activity) {
        // The pager keeps neighbouring pages' fragments alive, so being resumed is not enough; the
        // user-visible hint picks the page on screen, and the null-view check guards findViewById.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getUserVisibleHint()) return f.getView().findViewById(R.id.frag_scrollableview);
        }
        // Returns null when no fragment qualifies, so a caller's next call on the result throws.
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so the list measures freely. It is then
        // placed in a 1080 by 4000 px box. findViewByPosition returns null for any position not
        // laid out in that box.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void tamilStarLettersListTheirNamesAndAFavouriteIsKept() {
        BabyNamesActivity home = openHome(false);
        RecyclerView rasis = shownList(home);
        // Twelve rows, one card per rasi, in the Tamil home.
        assertEquals(12, rasis.getAdapter().getItemCount());
        View mesham = row(rasis, 0);
        assertEquals("மேஷம்", ((TextView) mesham.findViewById(R.id.rasi_title)).getText().toString());
        assertEquals("அஸ்வினி", ((TextView) mesham.findViewById(R.id.starname_one)).getText().toString());
        // Tapping the first card's first star starts that star's name list for result, captured
        // below.
        mesham.findViewById(R.id.container_one).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The extras are strings: "0" for the first star and "M" for the gender the home starts
        // with.
        assertEquals("0", opened.intent.getStringExtra("starIndex"));
        assertEquals("M", opened.intent.getStringExtra("gender"));
        // Building from the captured intent hands the list exactly the extras the home set.
        BabyNameListActivity star = Robolectric.buildActivity(BabyNameListActivity.class, opened.intent).setup().get();
        TabLayout tabs = star.findViewById(R.id.tabs);
        // Four tabs, one per letter, the first titled with the expected Tamil letter.
        assertEquals(4, tabs.getTabCount());
        assertEquals("சு", tabs.getTabAt(0).getText().toString());
        RecyclerView names = shownList(star);
        // The names arrive after setup, so the count of 2 is awaited rather than read at once.
        assertTrue(Backend.await(() -> names.getAdapter().getItemCount() == 2));
        View first = row(names, 0);
        assertEquals("சுதன்", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // Toggling the first name's favourite is what the fresh favourites activity must show
        // next.
        first.findViewById(R.id.fav_toggle).performClick();

        BabyNamesFavourites favourites = Robolectric.buildActivity(BabyNamesFavourites.class).setup().get();
        RecyclerView kept = favourites.findViewById(R.id.frag_scrollableview);
        // Exactly one favourite, the name toggled above, read back by a newly built activity.
        assertTrue(Backend.await(() -> kept.getAdapter().getItemCount() == 1));
        assertEquals("சுதன்", ((TextView) row(kept, 0).findViewById(R.id.name)).getText().toString());
    }

    /** At phone size the home's tabs and list are on screen (a full-height banner View hid them); its favourites button has its word and opens them. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void homeShowsItsTabsListAndButtonsAtPhoneSize() {
        BabyNamesActivity home = openHome(false);
        // Idling runs the posted layout work, so visibility is checked on the laid-out phone-size
        // screen.
        ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect returns true only when some part of the view lies on screen.
        assertTrue(home.findViewById(R.id.tabs).getGlobalVisibleRect(new Rect()));
        assertTrue(shownList(home).getGlobalVisibleRect(new Rect()));
        TextView favourites = home.findViewById(R.id.favourite_page);
        assertEquals(home.getString(R.string.bnfavourites), favourites.getText().toString());
        // The favourites screen is started for result, which is why the next line reads the
        // for-result intent.
        favourites.performClick();
        assertEquals(BabyNamesFavourites.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** At phone size a star's names and the favourites are on screen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void starNamesAndFavouritesShowAtPhoneSize() {
        // NAMES_LANG "tm" picks Tamil names for a list built directly from an intent, without
        // going through the home.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NAMES_LANG", "tm").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyNameListActivity.class)
                .putExtra("starIndex", "0").putExtra("letterIndex", "0").putExtra("gender", "M");
        BabyNameListActivity star = Robolectric.buildActivity(BabyNameListActivity.class, intent).setup().get();
        // Both activities are built first, so one idle lays out both before the checks.
        BabyNamesFavourites favourites = Robolectric.buildActivity(BabyNamesFavourites.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shownList(star).getGlobalVisibleRect(new Rect()));
        assertTrue(favourites.findViewById(R.id.frag_scrollableview).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void englishLetterListsItsNames() {
        BabyNamesActivity home = openHome(true);
        RecyclerView letters = shownList(home);
        assertEquals(26, letters.getAdapter().getItemCount());
        row(letters, 0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BabyNamesListingEnglish.class.getName(), opened.getComponent().getClassName());
        BabyNamesListingEnglish list = Robolectric.buildActivity(BabyNamesListingEnglish.class, opened).setup().get();
        RecyclerView names = shownList(list);
        assertTrue(Backend.await(() -> names.getAdapter().getItemCount() == 2));
        assertEquals("Aditya", ((TextView) row(names, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void starLettersOpenWithEnglishNamesChosen() {
        // With "en" chosen, the star list must still build its four letter tabs and a shown page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NAMES_LANG", "en").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyNameListActivity.class)
                .putExtra("starIndex", "0").putExtra("letterIndex", "0").putExtra("gender", "M");
        BabyNameListActivity star = Robolectric.buildActivity(BabyNameListActivity.class, intent).setup().get();
        TabLayout tabs = star.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertTrue(shownList(star) != null);
    }

    @Test
    public void starWithoutNamesAndNoFavouritesSayNone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NAMES_LANG", "tm").commit();
        // Star "1", letter "1" and gender "F" select a list the test expects to have no names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyNameListActivity.class)
                .putExtra("starIndex", "1").putExtra("letterIndex", "1").putExtra("gender", "F");
        BabyNameListActivity star = Robolectric.buildActivity(BabyNameListActivity.class, intent).setup().get();
        RecyclerView names = shownList(star);
        // The no-data text is found through the list's parent, where it sits beside the list.
        TextView none = ((View) names.getParent()).findViewById(R.id.nodata);
        // contentEquals compares the CharSequence directly; the wait covers text that is set only
        // after loading.
        assertTrue(Backend.await(() -> "பெயர்கள் இல்லை".contentEquals(none.getText())));

        BabyNamesFavourites favourites = Robolectric.buildActivity(BabyNamesFavourites.class).setup().get();
        TextView empty = favourites.findViewById(R.id.nodata);
        // The wait ends only once the message is both visible and filled, so the exact-text check
        // below does not race the load.
        assertTrue(Backend.await(() -> empty.getVisibility() == View.VISIBLE && empty.getText().length() > 0));
        assertEquals(favourites.getString(R.string.nofavourites), empty.getText().toString());
    }

    /** At phone size a rasi card's star rows are tappable and hold their letters; a name row reads name, meaning, then the favourite art without OFF. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rasiStarRowsAndNameRowsReadInOrderAtPhoneSize() {
        BabyNamesActivity home = openHome(false);
        ShadowLooper.idleMainLooper();
        // Unlike row(), this uses the real phone-size layout from the idle, so the first child is
        // the first card as placed on screen.
        View mesham = shownList(home).getChildAt(0);
        Rect star = new Rect(), letter = new Rect(), picture = new Rect();
        assertTrue(mesham.findViewById(R.id.container_one).getGlobalVisibleRect(star));
        assertTrue(mesham.findViewById(R.id.letter_one).getGlobalVisibleRect(letter));
        assertTrue(mesham.findViewById(R.id.rasi_img).getGlobalVisibleRect(picture));
        // The rasi picture must end above the star row, and the letter's rectangle must lie inside
        // the star row's tappable area.
        assertTrue(picture.bottom <= star.top && star.contains(letter));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("NAMES_LANG", "tm").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyNameListActivity.class)
                .putExtra("starIndex", "0").putExtra("letterIndex", "0").putExtra("gender", "M");
        BabyNameListActivity list = Robolectric.buildActivity(BabyNameListActivity.class, intent).setup().get();
        RecyclerView names = shownList(list);
        assertTrue(Backend.await(() -> names.getAdapter().getItemCount() == 2));
        ShadowLooper.idleMainLooper();
        // The list was idled after its count reached 2, so its first child is a laid-out name row.
        View first = names.getChildAt(0);
        Rect name = new Rect(), meaning = new Rect();
        assertTrue(first.findViewById(R.id.name).getGlobalVisibleRect(name));
        assertTrue(first.findViewById(R.id.description).getGlobalVisibleRect(meaning));
        // The name ends above its meaning, so the row reads top to bottom.
        assertTrue(name.bottom <= meaning.top);
        // The favourite toggle shows only its art, so its text is empty.
        assertEquals("", ((TextView) first.findViewById(R.id.fav_toggle)).getText().toString());
    }
}
