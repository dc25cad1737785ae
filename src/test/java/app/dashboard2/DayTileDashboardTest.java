/*
 * Robolectric tests of DashboardAdapter, which binds DayDetails items into a RecyclerView of tiles
 * on a real TamilDailyCalendar activity. The tile helper passes the tile kind through yoga and a
 * variant such as DV, BELL or SLIDER through nakshatra. It passes the English and Tamil names as
 * the title and subtitle. Each test measures and lays out the list at 1080×1920, so view holders
 * exist before their views are read.
 */
package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.DayDetails;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The day-tile dashboard (no in-tree host), on the main screen it casts its context to. */
@RunWith(RobolectricTestRunner.class)
public class DayTileDashboardTest {

    private static DayDetails tile(String yoga, String nakshatra, String title, String subtitle) {
        DayDetails d = new DayDetails();
        d.setYoga(yoga);
        d.setNakshatra(nakshatra);
        d.setEnglishName(title);
        d.setTamilName(subtitle);
        d.setTithi("N");
        d.setFestival("otc_dash_dayview");
        return d;
    }

    /**
     * This works only for rows that are laid out: findViewHolderForAdapterPosition returns null
     * for any other row, and this line would then throw.
     */
    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesShowTheirTextsTheBellShakesAndATapReportsItsPosition() {
        // setup() drives the activity through create, start and resume, giving the adapter a live
        // main screen as its context.
        TamilDailyCalendar host = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        ArrayList<DayDetails> items = new ArrayList<>();
        items.add(tile("TITLE", "", "Today", ""));
        items.add(tile("HALFVIEW", "DV", "Day view", "நாள்காட்டி"));
        items.add(tile("HALFVIEW", "BELL", "Notifications", ""));
        DashboardAdapter adapter = new DashboardAdapter(host, items, 0);
        // A one-element array lets the lambda record the position, because a captured local must
        // be effectively final.
        int[] tapped = {-1};
        adapter.setListener((v, position) -> tapped[0] = position);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        // Without this explicit measure and layout no view holders are created, and the lookups
        // below would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("Today", text(list, 0, R.id.nav_day_title));
        assertEquals("Day view", text(list, 1, R.id.nav_img_title));
        assertEquals("நாள்காட்டி", text(list, 1, R.id.nav_img_subtitle));
        // The bell tile has an empty subtitle, which must leave the subtitle view GONE.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.nav_img_subtitle).getVisibility());
        // The bell's shake shows as an animation attached to the banner image.
        assertNotNull(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.nav_img_banner_fullview).getAnimation());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void aSliderRowShowsAsATile() {
        TamilDailyCalendar host = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        ArrayList<DayDetails> items = new ArrayList<>();
        items.add(tile("FULLVIEW", "SLIDER", "Offers", ""));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new DashboardAdapter(host, items, 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("Offers", text(list, 0, R.id.nav_img_title));
    }
}
