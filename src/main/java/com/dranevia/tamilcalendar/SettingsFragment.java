/*
 * Backs the settings screen. It loads the preference XML, shows the stored choice for star, rasi,
 * age, gender and profession as each item's title, and writes each new choice to default
 * SharedPreferences as an int. Those ints are 1-based indexes into the matching name arrays, with
 * 0 meaning nothing has been chosen. The star list depends on the rasi: updateStarOptions fills
 * the entries and entryValues fields with only the stars for the given rasi, or with the full list
 * when rasi is 0, and applyStarEntries pushes them onto the star preference. Changing the rasi can
 * clear the stored star and then simulates a tap on the star item through selectPreferenceItem.
 */
package com.dranevia.tamilcalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Adapter;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {

    SharedPreferences prefs;
    ListPreference starPref, rasiPref, agePref, genderPref, professionPref;
    CheckBoxPreference englishViewPref;
    String[] starNames, rasiNames, ageNames, genderNames, professionNames;
    /**
     * Cached copies of the stored ints, read in onCreate; rasiValue and starValue are refreshed
     * again in onRasiChanged.
     */
    int starValue = 0, rasiValue = 0, ageValue = 0, genderValue = 0, professionValue = 0;
    /**
     * Star labels and values for the current rasi, rebuilt by updateStarOptions and reapplied to
     * starPref on every click of that item.
     */
    CharSequence[] entries, entryValues;

    AnalyticsTracker analytics;

    /**
     * Logs whether English view was turned on or off and marks CAN_POST_USER_SETTINGS; returning
     * true lets the checkbox store the new value under ENGLISH_VIEW.
     */
    private boolean onEnglishViewChanged(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "ENGLISH_MODE_ENABLED", 0L);
        } else {
            analytics.logCustomEvent("App_Settings", "otc_settings_action", "ENGLISH_MODE_DISABLED", 0L);
        }
        prefs.edit().putBoolean("CAN_POST_USER_SETTINGS", true).apply();
        return true;
    }

    /**
     * newValue is the chosen entry value as a string. It is stored as STAR_VALUE, and
     * STAR_INDEX_VAL is stored as that number plus 12, so "5" gives 5 and 17. The title lookup
     * treats the value as a 1-based index into the full star_entries list, so value 5 shows
     * starNames[4].
     */
    private boolean onStarChanged(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("STAR_VALUE", Integer.parseInt(newValue.toString()));
        editor.putInt("STAR_INDEX_VAL", Integer.parseInt(newValue.toString()) + 12);
        editor.apply();
        starPref.setTitle(starNames[Integer.parseInt(newValue.toString()) - 1]);
        return true;
    }

    /**
     * Same pattern for age: the parsed value is stored and used as a 1-based index into ageNames,
     * and returning true lets the list preference keep its own string under its key.
     */
    private boolean onAgeChanged(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AGE_VALUE", Integer.parseInt(newValue.toString()));
        editor.apply();
        agePref.setTitle(ageNames[Integer.parseInt(newValue.toString()) - 1]);
        return true;
    }

    /**
     * Same pattern for gender, with the title taken from genderNames at value - 1.
     */
    private boolean onGenderChanged(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("GENDER_VALUE", Integer.parseInt(newValue.toString()));
        editor.apply();
        genderPref.setTitle(genderNames[Integer.parseInt(newValue.toString()) - 1]);
        return true;
    }

    /**
     * Same pattern for profession, with the title taken from professionNames at value - 1.
     */
    private boolean onProfessionChanged(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROFESSION_VALUE", Integer.parseInt(newValue.toString()));
        editor.apply();
        professionPref.setTitle(professionNames[Integer.parseInt(newValue.toString()) - 1]);
        return true;
    }

    /**
     * The old rasi is read before the new one is written, so a change can be detected below.
     */
    private boolean onRasiChanged(Preference preference, Object newValue) {
        int previousRasiVal = prefs.getInt("RASI_VALUE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RASI_VALUE", Integer.parseInt(newValue.toString()));
        editor.apply();

        rasiPref.setTitle(rasiNames[Integer.parseInt(newValue.toString()) - 1]);
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        // Rebuilds the star choices for the new rasi before deciding whether the stored star still
        // applies.
        updateStarOptions(rasiValue);
        starValue = prefs.getInt("STAR_VALUE", 0);

        // A different rasi makes the earlier star invalid, and a star of 0 means none was picked;
        // in both cases the stored star and its index are cleared and the star picker is
        // triggered. For example, moving from rasi 3 to rasi 4 with star 7 clears the star, while
        // picking rasi 3 again with star 7 keeps it.
        if (previousRasiVal != rasiValue || starValue == 0) {
            editor = prefs.edit();
            editor.putInt("STAR_VALUE", 0);
            editor.putInt("STAR_INDEX_VAL", 0);
            editor.apply();

            starPref.setTitle("Choose your star");
            // Leaves a single empty value on the list; a click on the star item runs
            // onStarClicked, which reapplies the cached filtered values.
            CharSequence[] emptyValues = {""};
            starPref.setEntryValues(emptyValues);
            // Simulates a tap on the star item right after the rasi change.
            selectPreferenceItem("SELECT_STAR");
        }
        return true;
    }

    /**
     * Reapplies the cached entries and values on every click; returning false does not mark the
     * click as consumed, so default handling goes on.
     */
    private boolean onStarClicked(Preference preference) {
        applyStarEntries((ListPreference) preference);
        return false;
    }

    /**
     * One star row from the parallel resource arrays: its display name, the rasi it belongs to and
     * the value stored when it is chosen.
     */
    public static class PreferenceOption {
        String name;
        int rasiId = 0;
        int value = 0;

        public String getName() {
            return name;
        }

        public int getRasiId() {
            return rasiId;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRasiId(int rasiId) {
            this.rasiId = rasiId;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * With a non-zero rasi, builds one PreferenceOption per position of rasi_ids from the three
     * parallel arrays and keeps those whose rasi id equals the argument. The result holds only
     * that rasi's stars, in array order. rasi_star_values and rasi_star_names must be at least as
     * long as rasi_ids. With rasi 0 the full star lists are used. Either way the result is applied
     * to starPref, so starPref must already be assigned.
     */
    public void updateStarOptions(int rasiValue) {
        if (rasiValue != 0) {
            List<PreferenceOption> preferenceOptionsList = new ArrayList<>();
            preferenceOptionsList.clear();

            String[] rasiIds = getResources().getStringArray(R.array.rasi_ids);
            String[] starIndex = getResources().getStringArray(R.array.rasi_star_values);
            // This local array shadows the starNames field, which stays the full list used for
            // titles.
            String[] starNames = getResources().getStringArray(R.array.rasi_star_names);

            for (int i = 0, len = rasiIds.length; i < len; i++) {
                PreferenceOption pref = new PreferenceOption();
                pref.setName(starNames[i]);
                pref.setRasiId(Integer.parseInt(rasiIds[i]));
                pref.setValue(Integer.parseInt(starIndex[i]));
                preferenceOptionsList.add(pref);
            }

            List<String> entriesList = new ArrayList<>();
            List<String> entryValuesList = new ArrayList<>();
            entriesList.clear();
            entryValuesList.clear();
            entries = null;
            entryValues = null;

            for (PreferenceOption option : preferenceOptionsList) {
                if (option.getRasiId() == rasiValue) {
                    entriesList.add(option.getName());
                    entryValuesList.add(String.valueOf(option.getValue()));
                }
            }

            // Empty when no row matches the rasi, which leaves the picker with no choices.
            entries = entriesList.toArray(new CharSequence[entriesList.size()]);
            entryValues = entryValuesList.toArray(new CharSequence[entryValuesList.size()]);
        } else {
            entries = getResources().getStringArray(R.array.star_entries);
            entryValues = getResources().getStringArray(R.array.star_val_entries);
        }
        applyStarEntries(starPref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call below.
        addPreferencesFromResource(R.xml.com_preferences);

        analytics = new AnalyticsTracker(getActivity());
        analytics.logUnused("APP_SETTINGS");

        // The androidx PreferenceManager returns the same default SharedPreferences that the other
        // classes here read, ENGLISH_VIEW included.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        starNames = getResources().getStringArray(R.array.star_entries);
        rasiNames = getResources().getStringArray(R.array.rasi_names);
        ageNames = getResources().getStringArray(R.array.age_entries);
        genderNames = getResources().getStringArray(R.array.gender_enteries);
        professionNames = getResources().getStringArray(R.array.profession_enteries);

        // English Pref
        Preference.OnPreferenceChangeListener englishListener =
                (preference, newValue) -> onEnglishViewChanged(preference, newValue);
        englishViewPref = (CheckBoxPreference) findPreference("ENGLISH_VIEW");
        if (englishViewPref != null) {
            englishViewPref.setOnPreferenceChangeListener(englishListener);
        }

        // Star Pref
        starPref = (ListPreference) findPreference("SELECT_STAR");
        // A stored 0 leaves the XML title in place; a value of 1 or more selects the name at index
        // value - 1.
        starValue = prefs.getInt("STAR_VALUE", 0);
        if (starValue != 0) {
            starPref.setTitle(starNames[starValue - 1]);
        }

        // Rasi Pref
        rasiPref = (ListPreference) findPreference("USER_RASI");
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        if (rasiValue != 0) {
            rasiPref.setTitle(rasiNames[rasiValue - 1]);
        }

        Preference.OnPreferenceChangeListener starListener =
                (preference, newValue) -> onStarChanged(preference, newValue);
        starPref.setOnPreferenceChangeListener(starListener);

        // Age Pref
        agePref = (ListPreference) findPreference("SELECT_AGE");
        ageValue = prefs.getInt("AGE_VALUE", 0);
        if (ageValue != 0) {
            agePref.setTitle(ageNames[ageValue - 1]);
        }
        Preference.OnPreferenceChangeListener ageListener =
                (preference, newValue) -> onAgeChanged(preference, newValue);
        agePref.setOnPreferenceChangeListener(ageListener);

        // Gender Pref
        genderPref = (ListPreference) findPreference("SELECT_GENDER");
        genderValue = prefs.getInt("GENDER_VALUE", 0);
        if (genderValue != 0) {
            genderPref.setTitle(genderNames[genderValue - 1]);
        }
        Preference.OnPreferenceChangeListener genderListener =
                (preference, newValue) -> onGenderChanged(preference, newValue);
        genderPref.setOnPreferenceChangeListener(genderListener);

        // Profession Pref
        professionPref = (ListPreference) findPreference("SELECT_PROFESSION");
        professionValue = prefs.getInt("PROFESSION_VALUE", 0);
        if (professionValue != 0) {
            professionPref.setTitle(professionNames[professionValue - 1]);
        }
        Preference.OnPreferenceChangeListener professionListener =
                (preference, newValue) -> onProfessionChanged(preference, newValue);
        professionPref.setOnPreferenceChangeListener(professionListener);

        Preference.OnPreferenceChangeListener rasiListener =
                (preference, newValue) -> onRasiChanged(preference, newValue);
        rasiPref.setOnPreferenceChangeListener(rasiListener);

        // Custom Star Entries
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        updateStarOptions(rasiValue);
        starPref.setOnPreferenceClickListener(preference -> onStarClicked(preference));
    }

    /**
     * Finds the preference's position in the screen's root adapter and calls onItemClick with that
     * position, the same entry point a tap uses. If the key is not in the adapter, nothing
     * happens.
     */
    public void selectPreferenceItem(String key) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Adapter listAdapter = preferenceScreen.getRootAdapter();
        Preference preference = findPreference(key);

        for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
            if (listAdapter.getItem(i).equals(preference)) {
                preferenceScreen.onItemClick(null, null, i, 0L);
                break;
            }
        }
    }

    /**
     * Applies the labels, a default of 0 and the values, all taken from the fields that
     * updateStarOptions last filled.
     */
    public void applyStarEntries(ListPreference preference) {
        preference.setEntries(entries);
        preference.setDefaultValue(0);
        preference.setEntryValues(entryValues);
    }
}
