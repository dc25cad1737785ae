/*
 * Drives the nearby-temples screen without Play services. open() builds the activity and hands it
 * a GoogleMap backed by a do-nothing proxy. deliverFix() pushes a location through the activity's
 * private locationCallback field and drains the main looper so the search result is shown. Tests
 * then read rows through text(), check the temples kept in AppDataStore, change the radius through
 * its dialog and check the layout order at phone size. setUp grants both location permissions and
 * enables the GPS provider before any screen opens.
 */
package com.dranevia.tamilcalendar.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_premium.OtcPremiumSections;
import com.dranevia.testing.Backend;
import com.dranevia.utils.AppDataStore;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.Collections;

/**
 * A Prime member opens Nearby temples from the Prime hub; the temples around the location
 * the fused provider reports, within the chosen radius, are listed and kept for the upload.
 * Play services are not on the test host: the test hands the screen its map (a map whose calls
 * do nothing) and delivers the location fix to the screen's location callback, as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTemplesScreenTest {

    /**
     * Builds a dynamic proxy for an interface whose every method returns a default value. An
     * interface return type gets another no-op proxy, boolean gets false, other primitives get
     * zero and everything else gets null. For example, a method returning an interface yields a
     * proxy of it, so chained delegate calls get a proxy instead of null.
     */
    private static Object noOp(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            if (r.isInterface()) return noOp(r);
            if (r == boolean.class) return false;
            // The proxy unboxes whatever is returned into the declared primitive, so float, long
            // and double each get a zero of their own wrapper type; the other primitives get an
            // int 0.
            if (r.isPrimitive() && r != void.class) return r == float.class ? 0f : r == long.class ? 0L : r == double.class ? 0d : 0;
            return null;
        });
    }

    /**
     * Reads the activity's private locationCallback by reflection and passes it a LocationResult
     * holding one GPS location at lat and lng. The looper idle then runs whatever the callback
     * queued on the main thread, so the list and store are current when this returns.
     */
    private static void deliverFix(NearbyTemplesActivity screen, double lat, double lng) throws Exception {
        Field f = NearbyTemplesActivity.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ((LocationCallback) f.get(screen)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls to the row, then measures and lays the list out at 1080 by 400 pixels so a view
     * holder is bound for that position. findViewHolderForAdapterPosition gives null for a row
     * that has not been laid out, which is why the layout pass comes first.
     */
    private static String text(RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Set in setUp and reused for preferences, shadow permission grants and string lookups.
     */
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // the device: location allowed and on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds and sets up the activity from the given intent, then calls onMapReady with a
     * GoogleMap wrapping a no-op IGoogleMapDelegate. Any map call the screen makes returns a
     * default value instead of needing Play services.
     */
    private static NearbyTemplesActivity open(Intent intent) {
        NearbyTemplesActivity screen = Robolectric.buildActivity(NearbyTemplesActivity.class, intent).setup().get();
        screen.onMapReady(new GoogleMap((IGoogleMapDelegate) noOp(IGoogleMapDelegate.class)));
        return screen;
    }

    @Test
    public void primeMemberSeesTheTemplesWithinTheChosenRadius() throws Exception {
        // Signs in user 1001. Together with the active subscription record expiring one year from
        // today, this is what makes the user count as a Prime member.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusYears(1).toString()).put("status", "active"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A PRIME promotion started from a plain host activity starts the Prime hub; the hub is
        // built from that next started intent.
        new PromoFunction().setPromotion("PRIME", new JSONObject().put("value", "").put("canTrack", "N").put("analyticsValue", "").toString(), host);
        OtcPremiumSections hub = Robolectric.buildActivity(OtcPremiumSections.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until otcNearby exists; clicking before then would call performClick on null.
        assertTrue(Backend.await(() -> hub.findViewById(R.id.otcNearby) != null));
        hub.findViewById(R.id.otcNearby).performClick();
        Intent nearby = shadowOf(hub).getNextStartedActivity();
        assertEquals(NearbyTemplesActivity.class.getName(), nearby.getComponent().getClassName());

        NearbyTemplesActivity screen = open(nearby);
        deliverFix(screen, 13.0339, 80.2707);
        // 5 km: the two temples near Mylapore; the church is no temple, Thiruvanmiyur is 5.4 km off
        RecyclerView list = screen.findViewById(R.id.nearby_temples_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Arulmigu Kapaleeswarar Temple", text(list, 0, R.id.templeName));
        assertEquals("Vinayaka Nagar Colony, Mylapore, Chennai", text(list, 0, R.id.address));
        assertEquals("Parthasarathy Temple", text(list, 1, R.id.templeName));
        // The two listed temples are also written to the store, the same kind of rows
        // NearbyTempleUploadTest seeds and expects the upload to clear.
        AppDataStore store = new AppDataStore(app);
        store.openDatabase();
        assertEquals(2, store.getNearbyTemples().size());
        store.closeDatabase();

        // 10 km from the radius picker searches again
        screen.findViewById(R.id.nearby_temples_map_radius_change_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.nearby_temples_kilometre_seekbar)).setProgress(1);
        // Seekbar progress 1 is labelled as 10 kilometres, confirming which radius OK will apply.
        assertEquals("10 " + screen.getString(R.string.kilometres_txt), ((TextView) picker.findViewById(R.id.nearby_temples_select_radius)).getText().toString());
        picker.findViewById(R.id.set_nearby_radius_okbtn).performClick();
        // The same location is delivered again after OK so the search runs at 10 km. The list
        // grows from two rows to three, and the added temple appears at row 2.
        deliverFix(screen, 13.0339, 80.2707);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Marundeeswarar Temple", text(list, 2, R.id.templeName));
    }

    @Test
    public void noTempleAroundShowsTheEmptyTextAndKeepsNothing() throws Exception {
        NearbyTemplesActivity screen = open(new Intent(app, NearbyTemplesActivity.class));
        // A point far from the stub temples around Chennai, so the search finds none.
        deliverFix(screen, 12.5, 81.5);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.nearby_temples_recyclerview)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_temples_found), ((TextView) screen.findViewById(R.id.nearby_temples_txt_empty)).getText().toString());
        AppDataStore store = new AppDataStore(app);
        store.openDatabase();
        // An empty result stores nothing, which leaves the upload service nothing to send.
        assertEquals(0, store.getNearbyTemples().size());
        store.closeDatabase();
    }

    /** At phone size: the toolbar first, the map with its radius and info buttons (with art), then the temples, each named first. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeToolbarMapThenTheNamedTemples() throws Exception {
        NearbyTemplesActivity screen = open(new Intent(app, NearbyTemplesActivity.class));
        deliverFix(screen, 13.0339, 80.2707);
        android.graphics.Rect bar = new android.graphics.Rect(), map = new android.graphics.Rect(), list = new android.graphics.Rect(), name = new android.graphics.Rect();
        assertTrue(screen.findViewById(R.id.nearby_temples_toolbar).getGlobalVisibleRect(bar));
        assertTrue(screen.findViewById(R.id.nearby_temples_map_container).getGlobalVisibleRect(map));
        RecyclerView temples = screen.findViewById(R.id.nearby_temples_recyclerview);
        assertTrue(temples.getGlobalVisibleRect(list));
        // Toolbar bottom at or above the map's top, and map bottom at or above the list's top, so
        // none overlaps the next.
        assertTrue(bar.bottom <= map.top && map.bottom <= list.top);
        for (int id : new int[]{R.id.nearby_temples_map_radius_change_button, R.id.nearby_temples_map_info_button}) {
            assertTrue(screen.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
            // A non-null drawable shows that each button carries its artwork rather than being
            // blank.
            assertTrue(((android.widget.ImageView) screen.findViewById(id)).getDrawable() != null);
        }
        assertTrue(temples.getChildAt(0).findViewById(R.id.templeName).getGlobalVisibleRect(name));
        // The first row's name ends within the list's visible area, so it is not cut off at the
        // bottom.
        assertTrue(name.bottom <= list.bottom);
        // the marker's info window names the address in a text view (a plain View failed its cast)
        assertTrue(android.view.LayoutInflater.from(screen).inflate(R.layout.nearby_address_info, null).findViewById(R.id.address) instanceof TextView);
    }
}
