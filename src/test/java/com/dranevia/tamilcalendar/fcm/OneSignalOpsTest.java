package com.dranevia.tamilcalendar.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.testing.Backend;
import com.dranevia.utils.UserInfoProvider;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** OneSignal is started with the app; the push ids are stored and the user's group tags sent. */
@RunWith(RobolectricTestRunner.class)
public class OneSignalOpsTest {
    private Application app;
    private SharedPreferences prefs;
    private SharedPreferences gcm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        gcm = app.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
    }

    @Test
    public void storedIdsAreKeptAndGroupTagIsSent() {
        // CalendarApp.onCreate ran OtcOneSignalOps once.
        assertTrue(OneSignal.isInitialized());
        assertTrue(CalendarApp.getOnesignalInitStatus());

        new OtcOneSignalOps().passOneSignalValues("player-7", "regtokeNx42", app);

        assertEquals("player-7", prefs.getString("PLAYER_ID", ""));
        assertEquals(OneSignal.getUser().getOnesignalId(), prefs.getString("OS_ID", null));
        assertEquals("regtokeNx42", gcm.getString("ONESIGNAL_REGID", ""));
        // The group is the registration id's 8th character, in capitals.
        assertTrue(Backend.await(() -> "N".equals(OneSignal.getUser().getTags().get("group"))));
    }

    @Test
    public void specialCharacterGroupIsSentAsSp() {
        new OtcOneSignalOps().passOneSignalValues("player-8", "regtoke-x42", app);
        assertTrue(Backend.await(() -> "SP".equals(OneSignal.getUser().getTags().get("group"))));
    }

    @Test
    public void noIdsStoreNothing() {
        prefs.edit().remove("PLAYER_ID").commit();
        gcm.edit().remove("ONESIGNAL_REGID").commit();
        // Without ids of its own the SDK's push subscription has neither an id nor a token.
        new OtcOneSignalOps().passOneSignalValues("", "", app);
        assertFalse(prefs.contains("PLAYER_ID"));
        assertFalse(gcm.contains("ONESIGNAL_REGID"));
    }

    @Test
    public void tagRunRemovesTheFestivalTags() {
        OneSignal.getUser().addTags(Map.of("AMAVASAI", "1", "EKADASI", "1"));
        assertTrue(Backend.await(() -> OneSignal.getUser().getTags().containsKey("EKADASI")));
        // festival_tags is read as JSON; each of its codes is removed with the profile tags.
        new UserInfoProvider(app).removeUserTags();
        assertTrue(Backend.await(() -> !OneSignal.getUser().getTags().containsKey("AMAVASAI")
                && !OneSignal.getUser().getTags().containsKey("EKADASI")));
    }
}
