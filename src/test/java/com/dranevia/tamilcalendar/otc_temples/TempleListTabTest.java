package com.dranevia.tamilcalendar.otc_temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A temple dashboard tab (ListFragment, TempleCategoryFragment) as the dashboards' pagers build it: its rows from the stand-in, paging, the empty list, a tap. */
@RunWith(RobolectricTestRunner.class)
public class TempleListTabTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        Backend.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View tab(Fragment fragment, String tabCode, String type) {
        Bundle args = new Bundle();
        args.putString("tabType", type);
        args.putString("tabCode", tabCode);
        args.putString("sectionType", "LIST".equals(type) ? "L" : "C");
        fragment.setArguments(args);
        fragment.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listTabPagesItsTemplesAndOpensOneInTheDetailPager() {
        View page = tab(ListFragment.newInstance(new Bundle()), "POPULAR", "LIST");
        RecyclerView list = page.findViewById(R.id.rv_list);
        // the first page (3) is laid out within reach of the end, so the adapter asks for the next
        // page from the endIndex the server gave
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 5));
        assertEquals("3", Backend.server().lastRequest("/apps_v1/api/get_temple_list.php").param("startIndex"));
        assertEquals("POPULAR", Backend.server().lastRequest("/apps_v1/api/get_temple_list.php").param("tabCode"));
        assertEquals("Arulmigu Kapaleeswarar Temple", text(laidOut(list), 0, R.id.ivTitle));
        assertEquals("Mylapore, Chennai", text(list, 0, R.id.ivCount));
        assertEquals("1200", text(list, 0, R.id.ivSubtitle));
        assertEquals("Arulmigu Kamakshi Amman Temple", text(list, 4, R.id.ivTitle));

        laidOut(list).getChildAt(1).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TempleContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ListItem", next.getStringExtra("itemType"));
        int index = next.getIntExtra("templeIndex", -1);
        assertEquals("Arulmigu Meenakshi Amman Temple", ((FeatureItem) PlayerState.queueB.get(index)).getTitle());
    }

    @Test
    public void aWebTempleOpensItsPage() {
        View page = tab(ListFragment.newInstance(new Bundle()), "WEB", "LIST");
        RecyclerView list = page.findViewById(R.id.rv_list);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        laidOut(list).getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(com.dranevia.tamilcalendar.TemplesInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("https://tirumala.org/", next.getStringExtra("url"));
    }

    @Test
    public void tabWithoutTemplesShowsTheEmptyMessage() {
        Fragment empty = ListFragment.newInstance(new Bundle());
        View page = tab(empty, "NOSUCHTAB", "LIST");
        assertTrue(Backend.await(() -> Backend.server().lastRequest("/apps_v1/api/get_temple_list.php") != null));
        Backend.settle(300, 2000);
        // shown again with nothing in it, the tab shows its empty message three seconds later
        empty.setUserVisibleHint(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_recycler_msg).getVisibility());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void categoryTabListsCategoriesAndOpensTheCategoryDashboard() {
        View page = tab(TempleCategoryFragment.newInstance(new Bundle()), "DEITY", "CATEGORY");
        RecyclerView cats = page.findViewById(R.id.linkRecList);
        assertTrue(Backend.await(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 3));
        assertEquals("Amman temples", text(laidOut(cats), 1, R.id.categoryTitle));
        assertEquals("2 temples", text(cats, 1, R.id.categoryCount));

        cats.getChildAt(1).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TempleCategoryDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("DEITY_AMMAN", next.getStringExtra("itemId"));
        assertEquals("DEITY", next.getStringExtra("tabCode"));
    }

    /** At phone size the temple's info dialog shows its name and contact rows (the screen's copy squashed them). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void templeInfoDialogIsOnScreenAtPhoneSize() {
        ListFragment tab = (ListFragment) ListFragment.newInstance(new Bundle());
        tab(tab, "POPULAR", "LIST");
        tab.showTempleDialog("{\"timing\":\"6-12\",\"website\":\"https://t.org\",\"email\":\"a@t.org\",\"address\":\"Madurai\",\"contact\":\"123,456\",\"templeName\":\"Meenakshi\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.tv_temple_name).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(dialog.findViewById(R.id.rl_call_second).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
