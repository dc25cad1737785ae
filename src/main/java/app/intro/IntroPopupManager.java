/*
 * Decides which intro screen to open next and keeps the counter that paces those screens in
 * default shared preferences. The constructor loads INTRO_POPUP_COUNT and INTRO_POPUP_SHOW_COUNT,
 * and showNextPopup opens a screen only when the two match. The fragments call advanceShowCount
 * after the user answers or dismisses, which moves that target forward. Steps are tried in a fixed
 * order: notification permission, rasi, star, rasipalan alert, sound alert, gender, age,
 * profession, then interests.
 */
package app.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.NotificationPermissionScreen;
import com.dranevia.tamilcalendar.details.IntroPopupActivity;
import com.dranevia.tamilcalendar.interested.InterestActivity;

public class IntroPopupManager {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Read from INTRO_POPUP_COUNT with default 0; this class only reads it and compares it with
     * showCount.
     */
    private int popupCount;

    /**
     * Snapshot of INTRO_POPUP_SHOW_COUNT, default 2, taken once here; advanceShowCount does not
     * update it.
     */
    private int showCount;

    public IntroPopupManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each construction sets NOTIFY_CHANDRASAMAM to false, including the ones made inside the
        // intro fragments.
        prefs.edit().putBoolean("NOTIFY_CHANDRASAMAM", false).apply();
        popupCount = prefs.getInt("INTRO_POPUP_COUNT", 0);
        showCount = prefs.getInt("INTRO_POPUP_SHOW_COUNT", 2);
    }

    private Boolean shouldShowNotificationScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // Evaluating this check already writes the snapshot plus 1 to the stored show count.
            advanceShowCount(1);
            long lastShown = prefs.getLong("LAST_NOTIFY_SCREEN_SHOWN", 0);
            if (lastShown == 0) {
                // On the first call only the timestamp is seeded; the return still uses lastShown
                // 0, so the gap is the whole epoch time and the result is true.
                prefs.edit().putLong("LAST_NOTIFY_SCREEN_SHOWN", System.currentTimeMillis()).apply();
            }
            // show again only once 3 days have passed since the last time
            return Math.abs(System.currentTimeMillis() - lastShown) >= 3 * 24 * 60 * 60 * 1000;
        }
        return false;
    }

    // shows the next pending intro screen
    public void showNextPopup() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                // With popupCount 1 the short-circuit skips the time check and its count bump.
                if (popupCount != 1 && shouldShowNotificationScreen()) {
                    if (popupCount == showCount) {
                        //set the last shown value here
                        prefs.edit().putLong("LAST_NOTIFY_SCREEN_SHOWN", System.currentTimeMillis()).apply();
                        Intent intent = new Intent(context, NotificationPermissionScreen.class);
                        context.startActivity(intent);
                    }
                }
            } else if (prefs.getInt("RASI_VALUE", 0) == 0) {
                // Each pending step opens its screen only when popupCount equals showCount;
                // otherwise this call opens nothing.
                if (popupCount == showCount) {
                    showPopup("Rasi");
                }
            } else if (prefs.getInt("STAR_VALUE", 0) == 0) {
                if (popupCount == showCount) {
                    showPopup("Star");
                }
            } else if (prefs.getBoolean("RASIPALAN_NOTIFY_POPUP", true) && !prefs.getBoolean("NOTIFY_RASIPALAN", false)) {
                if (popupCount == showCount) {
                    showPopup("RasiNotify");
                }
            } else if (prefs.getBoolean("SOUND_NOTIFY_POPUP", true) && !prefs.getBoolean("NOTIFY_SOUND", false)) {
                if (popupCount == showCount) {
                    showPopup("NotifySound");
                }
            } else if (prefs.getInt("GENDER_VALUE", 0) == 0) {
                if (popupCount == showCount) {
                    showPopup("Gender");
                }
            } else if (prefs.getInt("AGE_VALUE", 0) == 0) {
                if (popupCount == showCount) {
                    showPopup("Age");
                }
            } else if (prefs.getInt("PROFESSION_VALUE", 0) == 0) {
                if (popupCount == showCount) {
                    showPopup("Profession");
                }
            }else {
                // Reached only when every earlier step is settled; unlike the others it does not
                // compare the counts, and it adds 2 to the show count after opening.
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (prefs.getString("INTERESTED_TOPICS", "").isEmpty()) {
                        Intent intent = new Intent(context, InterestActivity.class);
                        context.startActivity(intent);
                        advanceShowCount(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void showPopup(String type) {
        Intent intent = new Intent(context, IntroPopupActivity.class);
        intent.putExtra("Type", type);
        context.startActivity(intent);
    }

    /**
     * Writes snapshot plus value, so calls on one instance do not add up: with a stored 2,
     * advanceShowCount(1) and then advanceShowCount(5) leave 7, not 8.
     */
    public void advanceShowCount(int value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTRO_POPUP_SHOW_COUNT", showCount + value);
        editor.apply();
    }
}
