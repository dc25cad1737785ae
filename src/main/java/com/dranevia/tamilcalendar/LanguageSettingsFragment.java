/*
 * Builds the language and personal settings screen from an XML preference resource, and keeps the
 * star and rasi choices as ints in the default shared preferences. onCreate loads the name arrays,
 * sets the list titles from stored values and wires the listeners. The English view checkbox logs
 * an event and relaunches the app. A rasi change stores the value and calls loadRasiOptions, which
 * rebuilds the shared entries and entryValues fields and pushes them into the star list. A click
 * on the star list pushes those same fields again before its dialog opens.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingsFragment extends PreferenceFragment {

    CheckBoxPreference englishViewPreference;
    ListPreference starPreference, rasiPreference;
    SharedPreferences prefs;
    /**
     * Stored star and rasi values are 1-based; 0 means nothing has been chosen yet, so the title
     * is left as it is.
     */
    int starValue = 0, rasiValue = 0;
    String[] listEntries, rasiNames;
    AnalyticsTracker tracker;
    /**
     * Star list choices shared by loadRasiOptions, which fills them, and populateListPreference,
     * which applies them; both arrays are built in the same order so each label lines up with its
     * value.
     */
    CharSequence[] entries;
    CharSequence[] entryValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lang_preferences);

        tracker = new AnalyticsTracker(getActivity());
        tracker.logUnused("APP_SETTINGS");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listEntries = getResources().getStringArray(R.array.listentries);
        rasiNames = getResources().getStringArray(R.array.rasilist); /*Load Rasi Names*/

        /* ENGLISH VIEW CHECKBOX ACTION*/
        englishViewPreference = (CheckBoxPreference) findPreference("ENGLISH_VIEW");
        if (englishViewPreference != null) {
            englishViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        tracker.logCustomEvent("App_Settings", "button_press", "ENGLISH_MODE_ENABLED", 0L);
                    } else {
                        tracker.logCustomEvent("App_Settings", "button_press", "ENGLISH_MODE_DISABLED", 0L);
                    }

                    // Starts the app's launch activity with CLEAR_TOP, so if it is already in the
                    // task the activities above it are closed; returning true lets the checkbox
                    // save the new value.
                    Intent intent = getActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
            });
        }

        /* STAR_PREFERENCE LIST BOX ACTION*/
        starPreference = (ListPreference) findPreference("SELECT_STAR");
        // Titles index the name arrays with the value minus one, e.g. a stored STAR_VALUE of 3
        // shows listEntries[2].
        starValue = prefs.getInt("STAR_VALUE", 0);
        if (starValue != 0) {
            starPreference.setTitle(listEntries[starValue - 1]);
        }

        /* RASI_PREFERENCE LIST BOX ACTION*/
        rasiPreference = (ListPreference) findPreference("USER_RASI");
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        if (rasiValue != 0) {
            rasiPreference.setTitle(rasiNames[rasiValue - 1]);
        }


        Preference.OnPreferenceChangeListener starValueNamesPrefChanged = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("STAR_VALUE", Integer.parseInt(newValue.toString()));
                editor.apply();
                starPreference.setTitle(listEntries[Integer.parseInt(newValue.toString()) - 1]);
                return true;
            }
        };
        starPreference.setOnPreferenceChangeListener(starValueNamesPrefChanged);

        Preference.OnPreferenceChangeListener rasiValueNamesPrefChanged = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("RASI_VALUE", Integer.parseInt(newValue.toString()));
                editor.apply();
                rasiPreference.setTitle(rasiNames[Integer.parseInt(newValue.toString()) - 1]);
                // apply writes in the background but updates the in-memory preferences at once, so
                // this read returns the value just stored; the star list is then refiltered for
                // the new rasi.
                rasiValue = prefs.getInt("RASI_VALUE", 0);
                loadRasiOptions(rasiValue);
                return true;
            }
        };
        rasiPreference.setOnPreferenceChangeListener(rasiValueNamesPrefChanged);

        // Runs after starPreference has been looked up, because loadRasiOptions ends by populating
        // that field.
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        loadRasiOptions(rasiValue);

        starPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListPreference preferenceNew = (ListPreference) preference;

                populateListPreference(preferenceNew);

                // Returning false leaves the click unhandled, so the ListPreference still opens
                // its dialog, now with the refreshed entries.
                return false;
            }
        });

    }

    public void populateListPreference(ListPreference listPreference) {
        listPreference.setEntries(entries);
        listPreference.setDefaultValue(0);
        listPreference.setEntryValues(entryValues);
    }

    /**
     * Three parallel resource arrays are read by the same index, with the grouping array's length
     * bounding the loop, so the label and value arrays need at least that many items. Options
     * whose grouping equals the chosen rasi are kept in array order: for rasi 5, only rows whose
     * grouping text parses to 5 become star choices, each value stored as a decimal string.
     */
    public void loadRasiOptions(int selectedGrouping) {
        if (selectedGrouping != 0) {

            List<ListOption> list = new ArrayList<ListOption>();
            list.clear();
            String[] groupings = getResources().getStringArray(R.array.listvalues_grouping_settings);
            String[] values = getResources().getStringArray(R.array.listvalues_settings);
            String[] labels = getResources().getStringArray(R.array.listentries_settings);
            int i = 0, n = groupings.length;
            while (i < n) {
                ListOption item = new ListOption();
                item.setLabel(labels[i]);
                item.setGrouping(Integer.parseInt(groupings[i]));
                item.setValue(Integer.parseInt(values[i]));
                list.add(item);
                i++;
            }

            List<CharSequence> entriesSelected = new ArrayList<CharSequence>();
            List<CharSequence> entryValuesSelected = new ArrayList<CharSequence>();
            entriesSelected.clear();
            entryValuesSelected.clear();

            entries = null;
            entryValues = null;

            for (ListOption rasiOption : list) {
                if (rasiOption.getGrouping() == selectedGrouping) {
                    entriesSelected.add(rasiOption.getLabel());
                    entryValuesSelected.add(String.valueOf(rasiOption.getValue()));
                }
            }
            entries = entriesSelected.toArray(new CharSequence[entriesSelected.size()]);
            entryValues = entryValuesSelected.toArray(new CharSequence[entryValuesSelected.size()]);

        } else {
            entries = getResources().getStringArray(R.array.listentries);
            entryValues = getResources().getStringArray(R.array.listvalues);
        }

        populateListPreference(starPreference);
    }

    /**
     * Holder for one star option read from resources: its rasi grouping, numeric value and display
     * label.
     */
    public class ListOption {
        int grouping = 0;
        int value = 0;
        String label;

        public void setGrouping(int grouping) {
            this.grouping = grouping;
        }

        public int getGrouping() {
            return this.grouping;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

    }

}
