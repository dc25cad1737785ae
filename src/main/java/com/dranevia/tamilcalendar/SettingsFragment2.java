/*
 * Builds a settings screen from the prefs_settings2 XML and attaches change listeners to the
 * notification checkboxes it looks up and to the USER_RASI list. Five checkbox listeners only log
 * an enabled or disabled analytics event and return true, so the framework saves the new value.
 * The live-update listener also opts the OneSignal push subscription in or out, and the rasipalan
 * listener enables or disables the rasi list. Choosing a different rasi writes RASI_VALUE and
 * resets the stored star values to 0. Rasi and star numbers live in the default shared
 * preferences, while RASI_DISPLAY is read from the app's private prefs file.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Adapter;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;

public class SettingsFragment2 extends PreferenceFragment {

    String[] starNames;
    /**
     * Stored RASI_VALUE, which is 1-based. A value of 0 means no rasi has been chosen yet, so the
     * title lookup subtracts 1 and is skipped for 0.
     */
    int rasiValue=0;
    String[] rasiNames;
    ListPreference rasiPreference;
    /**
     * Holds the RASI_DISPLAY flag from the app prefs, with a default of "Y". A value of "N"
     * removes the rasipalan checkbox from the screen.
     */
    String displayOption;
    CheckBoxPreference rasipalanPreference;
    boolean notifyRasipalan;
    AnalyticsTracker analytics;
    /**
     * appPreferences is the app's private prefs file. defaultPreferences holds the rasi and star
     * numbers and the NOTIFY_RASIPALAN flag.
     */
    SharedPreferences appPreferences,defaultPreferences;

    /**
     * For a CheckBoxPreference, newValue is the new Boolean state. Returning true lets the
     * checkbox store it.
     */
    private boolean onFestivalChanged(Preference preference, Object newValue) {
        final Boolean enabledFestival = ((Boolean) newValue).booleanValue();
        if(enabledFestival)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "FESTIVAL_ALERT_ENABLED ", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "FESTIVAL_ALERT_DISABLED ", 0);
        return true;
    }

    private boolean onFestivalPriorChanged(Preference preference, Object newValue) {
        final Boolean enabledFestivalPrior = ((Boolean) newValue).booleanValue();
        if(enabledFestivalPrior)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "PRIOR_FESTIVAL_ALERT_ENABLED ", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "PRIOR_FESTIVAL_ALERT_DISABLED", 0);
        return true;
    }

    private boolean onAuspiciousChanged(Preference preference, Object newValue) {
        final Boolean enabledTamilSubscribe = ((Boolean) newValue).booleanValue();
        if(enabledTamilSubscribe)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "AUS_ALERT_ENABLED", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "AUS_ALERT_DISABLED", 0);
        return true;
    }

    private boolean onAuspiciousPriorChanged(Preference preference, Object newValue) {
        final Boolean enabledTamilPrior= ((Boolean) newValue).booleanValue();
        if(enabledTamilPrior)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "PRIOR_AUS_ALERT_ENABLED", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "PRIOR_AUS_ALERT_DISABLED", 0);
        return true;
    }

    /**
     * The OneSignal call and the logging share one try block. If either throws, the error is
     * logged and true is still returned, so the checkbox keeps the new value even though the
     * subscription call did not complete.
     */
    private boolean onLiveUpdatesChanged(Preference preference, Object newValue) {
        try {
            final Boolean enabledLiveUpdate = ((Boolean) newValue).booleanValue();
            if(enabledLiveUpdate) {
                OneSignal.getUser().getPushSubscription().optIn();
                analytics.logCustomEvent("App_Settings", "otc_settings_action", "NOTIFICATION_LIVE_UPDATE_ENABLED", 0);
            }
            else {
                OneSignal.getUser().getPushSubscription().optOut();
                analytics.logCustomEvent("App_Settings", "otc_settings_action", "NOTIFICATION_LIVE_UPDATE_DISABLED", 0);
            }
        } catch (Exception e) {
            Log.e("OneSignalError", "Error opting in for push:");
        }
        return true;
    }

    private boolean onSoundChanged(Preference preference, Object newValue) {
        final Boolean enabledSound= ((Boolean) newValue).booleanValue();
        if(enabledSound)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "NOTIFICATION_SOUND_ENABLED", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "NOTIFICATION_SOUND_DISABLED", 0);
        return true;
    }

    /**
     * The rasi list is enabled only while this alert is on. When the alert is switched on and no
     * rasi is stored yet (rasiValue 0), the rasi entry is clicked through scrollToPreference so
     * the user is led to pick one.
     */
    private boolean onRasipalanChanged(Preference preference, Object newValue) {
        final Boolean enabledRasipalan = (Boolean) newValue;
        if(enabledRasipalan)
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "RASIPALAN_ALERT_ENABLED", 0);
        else
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "RASIPALAN_ALERT_DISABLED", 0);
        if (!enabledRasipalan) {
            rasiPreference.setEnabled(false);
        } else {
            rasiPreference.setEnabled(true);
            if(rasiValue==0)
                scrollToPreference("USER_RASI");
        }
        return true;
    }

    /**
     * Stores the chosen star as STAR_VALUE, and that value plus 12 as STAR_INDEX_VAL. For example,
     * newValue "3" stores 3 and 15. A non-integer string makes parseInt throw
     * NumberFormatException.
     */
    private boolean onStarChanged(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putInt("STAR_VALUE", Integer.parseInt(newValue.toString()));
        editor.putInt("STAR_INDEX_VAL", Integer.parseInt(newValue.toString())+12);
        editor.apply();
        return true;
    }

    private boolean onRasiChanged(Preference preference, Object newValue) {
        // The old value is read before it is overwritten so that a change of rasi can be detected
        // below.
        int oldRasiValue = defaultPreferences.getInt("RASI_VALUE",0);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putInt("RASI_VALUE", Integer.parseInt(newValue.toString()));
        editor.apply();
        // newValue is 1-based, so the title uses index newValue-1. For example, "1" shows
        // rasiNames[0].
        this.rasiPreference.setTitle(rasiNames[Integer.parseInt(newValue.toString())-1]);
        // apply() updates the in-memory preferences at once, so this read already returns the new
        // value.
        rasiValue = defaultPreferences.getInt("RASI_VALUE",0);
        // For example, going from rasi 2 to rasi 5 clears STAR_VALUE and STAR_INDEX_VAL to 0,
        // while picking 2 again leaves them unchanged.
        if(oldRasiValue != rasiValue) {
            SharedPreferences.Editor editor2 = defaultPreferences.edit();
            editor2.putInt("STAR_VALUE", 0);
            editor2.putInt("STAR_INDEX_VAL", 0);
            editor2.apply();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because there is no preference screen to search
        // until the XML is loaded.
        addPreferencesFromResource(R.xml.prefs_settings2);
        analytics =new AnalyticsTracker(getActivity());
        analytics.logUnused("APP_SETTINGS");
        starNames = getResources().getStringArray(R.array.stars);
        rasiNames = getResources().getStringArray(R.array.rasi);
        appPreferences = getActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rasiPreference = (ListPreference) findPreference("USER_RASI");
        notifyRasipalan = defaultPreferences.getBoolean("NOTIFY_RASIPALAN", false);
        // Mirrors onRasipalanChanged, so the rasi list starts enabled only if NOTIFY_RASIPALAN is
        // already on.
        rasiPreference.setEnabled(notifyRasipalan);
        rasiValue = defaultPreferences.getInt("RASI_VALUE",0);
        // For example, a stored RASI_VALUE of 4 shows rasiNames[3] as the title and selects entry
        // index 3. A value of 0 leaves the list's title and value as they are.
        if(rasiValue != 0) {
            rasiPreference.setTitle(rasiNames[rasiValue-1]);
            rasiPreference.setValueIndex(rasiValue-1);
        }
        displayOption = appPreferences.getString("RASI_DISPLAY", "Y");

        CheckBoxPreference notifyFestival = (CheckBoxPreference)
                findPreference("NOTIFY_FESTIVAL");
        notifyFestival.setOnPreferenceChangeListener((preference, newValue) -> onFestivalChanged(preference, newValue));

        CheckBoxPreference notifyFestivalPrior = (CheckBoxPreference)
                findPreference("NOTIFY_FESTIVAL_PRIOR");
        notifyFestivalPrior.setOnPreferenceChangeListener((preference, newValue) -> onFestivalPriorChanged(preference, newValue));

        CheckBoxPreference notifyTamil = (CheckBoxPreference)
                findPreference("NOTIFY_AUSPICIOUS");
        notifyTamil.setOnPreferenceChangeListener((preference, newValue) -> onAuspiciousChanged(preference, newValue));

        CheckBoxPreference notifyTamilPrior = (CheckBoxPreference)
                findPreference("NOTIFY_AUSPICIOUS_PRIOR");
        notifyTamilPrior.setOnPreferenceChangeListener((preference, newValue) -> onAuspiciousPriorChanged(preference, newValue));

        CheckBoxPreference setNotifyLiveUpdate = (CheckBoxPreference)
                findPreference("NOTIFY_LIVE_UPDATES");
        setNotifyLiveUpdate.setOnPreferenceChangeListener((preference, newValue) -> onLiveUpdatesChanged(preference, newValue));


        CheckBoxPreference setNotifySound = (CheckBoxPreference)
                findPreference("NOTIFY_SOUND");
        setNotifySound.setOnPreferenceChangeListener((preference, newValue) -> onSoundChanged(preference, newValue));


        this.rasipalanPreference = (CheckBoxPreference)
                findPreference("NOTIFY_RASIPALAN");
        this.rasipalanPreference.setOnPreferenceChangeListener((preference, newValue) -> onRasipalanChanged(preference, newValue));
        Preference rasipalanPref = findPreference("NOTIFY_RASIPALAN");
        // The comparison ignores case, so "n" also removes the checkbox from the NOTIFY_SETTINGS
        // group after its listener has been set.
        if(displayOption.equalsIgnoreCase("N")) {
            PreferenceGroup pfCategory = (PreferenceGroup) findPreference("NOTIFY_SETTINGS");
            pfCategory.removePreference(rasipalanPref);
        }
        Preference.OnPreferenceChangeListener listner = (preference, newValue) -> onStarChanged(preference, newValue);

        Preference.OnPreferenceChangeListener listner1 = (preference, newValue) -> onRasiChanged(preference, newValue);

        rasiPreference.setOnPreferenceChangeListener(listner1);
        rasiValue = defaultPreferences.getInt("RASI_VALUE",0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the hosting activity, and the call still goes on to super.
        if(item.getItemId() == android.R.id.home)
            getActivity().finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the screen's root adapter to find the row holding the preference with this key, then
     * performs a click on that row as a tap would. Only the first match is clicked, and nothing
     * happens if no row matches.
     */
    public void scrollToPreference(String key) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Adapter listAdapter = preferenceScreen.getRootAdapter();
        final int itemsCount = listAdapter.getCount();

        for (int itemNumber = 0; itemNumber < itemsCount; ++itemNumber) {
            if (listAdapter.getItem(itemNumber).equals(findPreference(key))) {
                preferenceScreen.onItemClick(null, null, itemNumber, 0);
                break;
            }
        }
    }
}
