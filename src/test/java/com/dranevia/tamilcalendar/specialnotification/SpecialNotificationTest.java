package com.dranevia.tamilcalendar.specialnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.NotificationBean;

/** J54: the special notification list a SP_NA promo opens, paged from the list URL in its payload. */
@RunWith(RobolectricTestRunner.class)
public class SpecialNotificationTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /** The extras PromoFunction's SP_NA case puts on the intent (no favourite data). */
    private SpecialNotification open(String listUrl, String pData) throws Exception {
        String value = new JSONObject().put("url", listUrl).put("pData", pData).put("canPost", "Y").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialNotification.class)
                .putExtra("adBanner", 0).putExtra("adFS", 0).putExtra("value", value)
                .putExtra("textShare", "Y").putExtra("title", "பண்டிகைகள்")
                .putExtra("canFav", "N").putExtra("module", "").putExtra("refId", 0);
        return Robolectric.buildActivity(SpecialNotification.class, intent).setup().get();
    }

    @Test
    public void listShowsThePayloadsRowsAndLoadsTheNextPage() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "FESTIVALS_2026");
        RecyclerView list = activity.findViewById(R.id.list_view_recycle_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 10));
        assertEquals("பண்டிகைகள்", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        NotificationBean second = (NotificationBean) SpecialNotification.getItems(activity).get(1);
        assertEquals("தைப்பொங்கல்", second.getTitle());
        assertEquals("FESTIVALS_2026", server.lastRequest("/apps/api/get_special_list.php").param("pData"));

        list.scrollToPosition(9);
        list.scrollBy(0, 10);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 12 && SpecialNotification.getItems(activity).get(11) != null));
        assertEquals("10", server.lastRequest("/apps/api/get_special_list.php").param("startIndex"));
    }

    @Test
    public void unknownListShowsTheEmptyView() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "NO_SUCH_LIST");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE));
        assertEquals(0, SpecialNotification.getItems(activity).size());
    }

    @Test
    public void serverErrorShowsTheEmptyView() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/no_such_list.php", "FESTIVALS_2026");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.layout_progress_view).getVisibility() == View.GONE));
    }

    /** A row holds its own picture with its title under it, and no loading spinner of its own. */
    @Test
    public void aRowShowsItsPictureThenItsTitle() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "FESTIVALS_2026");
        RecyclerView list = activity.findViewById(R.id.list_view_recycle_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 10));
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        View row = holder.itemView;
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        View picture = row.findViewById(R.id.textThumbImage);
        TextView title = row.findViewById(R.id.title);
        assertEquals("தைப்பொங்கல்", title.getText().toString());
        assertTrue(picture.getHeight() > 100 && title.getTop() >= picture.getBottom());
        assertEquals(null, row.findViewById(R.id.progressBar1));
    }
}
