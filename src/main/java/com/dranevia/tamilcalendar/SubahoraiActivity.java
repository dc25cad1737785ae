/*
 * Shows a seven-page weekday pager of WeekFragment pages that opens on today's weekday, with a
 * header, an info button and, for non-subscribers, a banner ad. onCreate reads the language and
 * subscription flags from preferences and loads subahorai_details.json into horoscopeDetails. It
 * then builds the pager and custom tabs. Tab selection recolours the custom tab views and moves
 * the pager. The info button and the DayTextListener callback open dialogs whose title and text
 * come from horoscopeDetails under the "ta" or "en" branch. Back and finishSection share one exit
 * path that hides the banner for non-subscribers.
 */
package com.dranevia.tamilcalendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OpenAssetFile;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.DayTextListener;

public class SubahoraiActivity extends AppCompatActivity implements DayTextListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    DayPagerAdapter pagerAdapter;
    /**
     * Indexed by position in getTabView and getPageTitle. With getCount fixed at 7, the array
     * needs exactly seven entries: fewer breaks getPageTitle, and more makes initTab hit a null
     * tab.
     */
    String[] tabTitles;
    /**
     * false selects Tamil layouts, strings and the "ta" JSON branch; true selects the English ones
     * and "en".
     */
    boolean englishView;
    AdsDisplay adsDisplay;

    /**
     * True if either YEARLY_SUBSCRIPTION or IS_DONATED is set. adsDisplay is created only when
     * this is false, so every adsDisplay use is guarded by !subscribed.
     */
    boolean subscribed;


    /**
     * Expected to hold top-level "ta" and "en" objects, each containing "horiDesc" plus one object
     * per horoscopeName, each with "name" and "desc" strings. It stays null if reading or parsing
     * the asset fails.
     */
    JSONObject horoscopeDetails = null;


    /**
     * A missing language branch, horiDesc, name or desc throws JSONException, in which case no
     * dialog is shown.
     */
    private void showHoraiDescription() {
        String horiDescName = "";
        try {

            String descLanguage = !englishView ? "ta" : "en";
            JSONObject jsonObj = horoscopeDetails.getJSONObject(descLanguage)
                    .getJSONObject("horiDesc");

            horiDescName = jsonObj.getString("name");
            String horiDescMessage = jsonObj.getString("desc");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = this.getLayoutInflater().inflate(R.layout.horoscope_customdialog, null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            builder.setTitle(horiDescName);

            ((TextView) dialogView.findViewById(R.id.contentTxtView)).setText(horiDescMessage);

            builder.setPositiveButton(getResources().getString(!englishView ? R.string.close_ta : R.string.close_en), (DialogInterface.OnClickListener) (dialog, id) -> cancelDialog(dialog, id));

            AlertDialog alert = builder.create();
            alert.show();
            // AlertDialog buttons exist only after show(), so the positive button's colour can be
            // set only at this point.
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.primary));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and after subscribed is read. Subscribers get the container
     * hidden and no AdsDisplay at all.
     */
    private void setupAds() {
        View adContainer = findViewById(R.id.adContainer);

        if (!subscribed) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private static void dismissDialog(Dialog d, View v) {
        d.dismiss();
    }

    private void onInfoClicked(View view) {
        showHoraiDescription();
    }

    private void updateHeaderText() {
        TextView sectionHeader = findViewById(R.id.section_label_id);
        if (englishView) {
            sectionHeader.setText(getResources().getString(R.string.subahorai_explanation_en));
        } else {
            sectionHeader.setText(getResources().getString(R.string.subahorai_explanation_ta));
        }
    }

    /**
     * Together with getItemPosition returning POSITION_NONE, notifyDataSetChanged makes the pager
     * recreate every page fragment instead of keeping existing ones.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a full-width horoscope_dialog whose bold title uses the caller's colour. The close
     * listener is attached after the try, so it is set even when the lookup fails, although the
     * dialog is then never shown.
     */
    @Override
    public void onDayTextSelected(String horoscopeName, ColorStateList colorStateList) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.horoscope_dialog);
        // Width is forced to MATCH_PARENT after setContentView, so the dialog spans the screen
        // instead of wrapping its content.
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleView = dialog.findViewById(R.id.dialogueTitleBox);
        titleView.setTypeface(null, Typeface.BOLD);
        TextView messageView = dialog.findViewById(R.id.dialogueTextBox);
        TextView cancel = dialog.findViewById(R.id.cancelTextView);
        cancel.setText(getString(!englishView ? R.string.close_ta : R.string.close_en));
        try {
            String titleStr;
            String horoscopeMessage;

            String horoscopeLanguage = !englishView ? "ta" : "en";

            JSONObject jsonObj = horoscopeDetails.getJSONObject(horoscopeLanguage)
                    .getJSONObject(horoscopeName);

            titleStr = jsonObj.getString("name");
            horoscopeMessage = jsonObj.getString("desc");

            titleView.setTextColor(colorStateList);
            titleView.setText(titleStr);
            messageView.setText(horoscopeMessage);

            dialog.setTitle(titleStr);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cancel.setOnClickListener(v -> SubahoraiActivity.dismissDialog(dialog, v));
    }

    /**
     * Same exit path as onBackPressed: hide the banner and request a module interstitial only for
     * non-subscribers, then finish.
     */
    public void finishSection(View view) {
        if(!subscribed) {
            adsDisplay.hideBannerAd();
            try {
                BaseActivity bs = new BaseActivity() {};
                bs.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    public int getContextCompactColor(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    public View getTabView(int position) {
        View v;
        if (!englishView) {
            v = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        } else {
            v = LayoutInflater.from(this).inflate(R.layout.custom_tab_en, null);
        }
        TextView tv = v.findViewById(R.id.title);

        tv.setText(tabTitles[position]);

        return v;
    }

    /**
     * Must run after setupWithViewPager, which creates one tab per adapter page. Each tab's
     * default label is replaced by the language-specific custom view.
     */
    public void initTab() {

        int noOfTabs = tabTitles.length;

        for (int index = 0; index < noOfTabs; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            Objects.requireNonNull(tab).setCustomView(getTabView(index));
        }

    }

    /**
     * Finishes directly without calling super, so back behaves exactly like finishSection.
     */
    @Override
    public void onBackPressed() {
        if(!subscribed) {
            adsDisplay.hideBannerAd();
            try {
                BaseActivity bs = new BaseActivity() {};
                bs.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Font scale is applied before setContentView so the inflated layouts pick it up.
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(this.getResources().getConfiguration());

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = shared.getBoolean("ENGLISH_VIEW", false);

        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);

        // Either flag counts as subscribed; IS_DONATED is read only when the yearly flag is false.
        subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!subscribed) {
            subscribed = prefs.getBoolean("IS_DONATED", false);
        }

        if (!englishView) {
            setContentView(R.layout.subahorai_day);
            tabTitles = getResources().getStringArray(R.array.subahorai_tabs_ta);
        } else {
            setContentView(R.layout.subahorai_day_en);
            tabTitles = getResources().getStringArray(R.array.subahorai_tabs_en);
        }

        // Any read or parse failure is printed and leaves horoscopeDetails null, while the screen
        // still builds.
        try {
            String serviceResultStr = OpenAssetFile.readJsonData(this, "subahorai_details.json");
            horoscopeDetails = new JSONObject(serviceResultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView sectionImageView = findViewById(R.id.section_img_id);
        sectionImageView.setImageResource(R.drawable.subahorai);
        updateHeaderText();

        ImageView info = findViewById(R.id.info_id);
        info.setOnClickListener(this::onInfoClicked);

        setupAds();


        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        initTab();

        // Set initial selected tab color and current item
        int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0–6. On a
        // Wednesday, 4 - 1 selects tab 3, which assumes tab 0 is Sunday.
        TabLayout.Tab initialTab = this.tabLayout.getTabAt(todayIndex);
        Objects.requireNonNull(initialTab);
        // The selection listener is added only below, so this first tab is coloured by hand.
        selectedTabColor(initialTab);
        viewPager.setCurrentItem(todayIndex);

        // Tab listener: set selected color + switch page
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                getViewPager(SubahoraiActivity.this).setCurrentItem(tab.getPosition());
            }

            // Returns the leaving tab's title to the unfocused colour, so only one tab shows the
            // focus colour at a time.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = v.findViewById(R.id.title);
                    tv.setTextColor(getContextCompactColor(R.color.tab_un_focus_color));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not used
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public void selectedTabColor(TabLayout.Tab tab) {
        View v = tab.getCustomView();
        if (v != null) {
            TextView tv = v.findViewById(R.id.title);
            tv.setTextColor(getContextCompactColor(R.color.tab_focus_color));
        }
    }


    static ViewPager getViewPager(SubahoraiActivity subahoraiActivity) {
        return subahoraiActivity.viewPager;
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state.
     */
    class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        /**
         * position 0–6 is passed straight to WeekFragment as the weekday index, matching the tab
         * order.
         */
        @Override
        public Fragment getItem(int position) {
            return WeekFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return 7;
        }

        /**
         * POSITION_NONE marks every existing page as stale on each data change, forcing getItem to
         * rebuild it.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
