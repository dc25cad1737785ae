/*
 * Hosts one festival tab of a year in a bare FragmentActivity, then measures and lays out its list
 * by hand so adapter rows can be built and read. The Tamil view is the default, and one test turns
 * ENGLISH_VIEW on first. The last test opens the full festival screen and reads a tab label.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One festival tab of a year, as the festival screen's pager builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the list needs no app class (CalendarApp needs Hilt)
public class FestivalFragmentTest {

    /**
     * The tab index and year go to newInstance unchanged. The list is sized by hand because the
     * bare host gives it no real dimensions.
     */
    private ListView open(int tab, int year) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FestivalFragment.newInstance(tab, year)).commitNow();
        ListView list = host.findViewById(R.id.list);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the list measures to its own wants
        // before a fixed 1080 by 1920 px layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void englishFestivalTabListsTheYearsFestivals() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).commit();
        ListView list = open(0, 2026);
        // English tab 0 for 2026 holds four rows, and the first of them is Bhogi.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bhogi", ((TextView) row.findViewById(R.id.festival_title)).getText().toString());
        // The date is shown as short month, day and weekday, for example "Jan 14, Wednesday".
        assertEquals("Jan 14, Wednesday", ((TextView) row.findViewById(R.id.festival_date)).getText().toString());
    }

    @Test
    public void holidayTabInTamil() {
        // Tab 1 of 2025 in the default Tamil view.
        ListView list = open(1, 2025);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("குடியரசு தினம்", ((TextView) row.findViewById(R.id.festival_title)).getText().toString());
    }

    @Test
    public void festivalScreenTabsAreInTheViewsLanguage() {
        // The festival screen takes both its position and its year as string extras.
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), festival.class).putExtra("position", "2").putExtra("year", "2026");
        festival screen = Robolectric.buildActivity(festival.class, open).setup().get();
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Tab 1's label is read from its custom view, and is in Tamil because ENGLISH_VIEW is not
        // set.
        assertEquals("அரசு விடுமுறைகள்", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tabLayoutTextview)).getText().toString());
    }
}
