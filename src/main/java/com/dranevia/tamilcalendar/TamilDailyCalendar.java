package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.DashboardFragment;
import app.dashboard.DashboardItemListener;
import app.dashboard.HorizontalDashboardFragment;
import app.intro.IntroPopupManager;

import com.dranevia.slider.SliderItem;
import com.dranevia.tamilcalendar.marriagematching.MarriageMatchingActivity;
import com.dranevia.tamilcalendar.olddashboard.ClassicDashboardAdapter;
import com.dranevia.tamilcalendar.rasipalan.MonthlyRasiPalan;
import com.dranevia.tamilcalendar.remainder.BirthdayActivity;
import com.dranevia.tamilcalendar.remainder.RemainderActivity;
import com.dranevia.tools.ToolsDashboardActivity;
import com.dranevia.tools.torch.OpenTorch;
import com.dranevia.utils.ExitRatePopUp;
import com.dranevia.utils.GpAppUpdate;
import com.dranevia.utils.OpenAssetFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen. OTC_CURRENT_THEME picks the dashboard: MODERN shows the horizontal strip above
 * the grid, anything else (CLASSIC by default) the classic list. A tile tap opens its section.
 */
public class TamilDailyCalendar extends BaseActivity implements DashboardItemListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tamil_daily_calendar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString("OTC_CURRENT_THEME", "CLASSIC").equalsIgnoreCase("MODERN")) {
            findViewById(R.id.classic_dashboard_list).setVisibility(View.GONE);
            Bundle args = new Bundle();
            args.putInt("gridItemHeight", getResources().getDisplayMetrics().widthPixels);
            DashboardFragment grid = new DashboardFragment();
            grid.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.horizontal_dashboard_container, new HorizontalDashboardFragment())
                    .replace(R.id.dashboard_container, grid)
                    .commit();
        } else {
            findViewById(R.id.dashboard_container).setVisibility(View.GONE);
            ArrayList<DashboardItem> items = classicItems(prefs.getBoolean("ENGLISH_VIEW", false));
            ClassicDashboardAdapter adapter = new ClassicDashboardAdapter(this, items, 0);
            adapter.AdpaterOnItemClickListener((view, position) -> DashboardItemClick(view, items.get(position).getType()));
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Single cells (view type 1) take one column; titles, double cells and the bell
                    // take the row.
                    return adapter.getItemViewType(position) == 1 ? 1 : 2;
                }
            });
            RecyclerView list = findViewById(R.id.classic_dashboard_list);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
        }
        openFromNotification(getIntent());
        // Each start counts toward the intro pop-ups, which open when the count reaches INTRO_POPUP_SHOW_COUNT.
        prefs.edit().putInt("INTRO_POPUP_COUNT", prefs.getInt("INTRO_POPUP_COUNT", 0) + 1).apply();
        new IntroPopupManager(this).showNextPopup();
        CalendarService.enqueue(this, new Intent().setAction("com.dranevia.tamilcalendar.ACTION_GET_APP_BASIC_SETTINGS"));
        // The server's pop-up, as the last settings fetch stored it, until "don't show again" keeps its id.
        SharedPreferences settings = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        if ("Y".equals(settings.getString("CAN_SHOW_POPUP", "N"))
                && settings.getInt("POPUP_ID", 0) != settings.getInt("LAST_POPUP_ID", 0)) {
            startActivity(new Intent(this, PopUpActivity.class));
        }
        new GpAppUpdate(this).checkForAppUpdate();
    }

    /** Back asks for a rating first, while ExitRatePopUp's own rules allow it. */
    @Override
    public void onBackPressed() {
        ExitRatePopUp exitRate = new ExitRatePopUp(this);
        if (exitRate.shouldShowExitRate()) {
            exitRate.showExitRatePopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The notifications open this screen with what they are about: SCREEN 1 the day view (of
     * tomorrow when PRIOR_DATE is Y), RASIPALAN the rasipalan, REMAINDER_TYPE the birthdays or
     * reminders, PROMO_DATA a promo ({"actionType": .., "data": ..}).
     */
    private void openFromNotification(Intent intent) {
        if ("1".equals(intent.getStringExtra("SCREEN"))) {
            Calendar day = Calendar.getInstance();
            if ("Y".equals(intent.getStringExtra("PRIOR_DATE"))) {
                day.add(Calendar.DATE, 1);
            }
            startActivity(new Intent(this, Tamilcalendar.class)
                    .putExtra("clickDate", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(day.getTime())));
        } else if (intent.hasExtra("RASIPALAN")) {
            startActivity(new Intent(this, MonthlyRasiPalan.class)
                    .putExtra("RASI_SECTION_TYPE", intent.getStringExtra("RASIPALAN_TYPE"))
                    .putExtra("RASI_FROM_DASHBOARD", true));
        } else if (intent.hasExtra("REMAINDER_TYPE")) {
            startActivity(new Intent(this, "BIRTHDAY".equals(intent.getStringExtra("REMAINDER_TYPE"))
                    ? BirthdayActivity.class : RemainderActivity.class));
        } else if (intent.hasExtra("PROMO_DATA")) {
            openPromo(intent.getStringExtra("PROMO_DATA"));
        }
    }

    private void openPromo(String promo) {
        try {
            JSONObject promoData = new JSONObject(promo);
            new PromoFunction().setPromotion(promoData.getString("actionType"), promoData.getString("data"), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The classic list holds the same sections as the grid, one single cell each, with the icons
     * of assets/dash.
     */
    private ArrayList<DashboardItem> classicItems(boolean englishView) {
        ArrayList<DashboardItem> items = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(OpenAssetFile.readJsonData(this, "otc_modern_dash_grid.json")).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String title = item.getJSONObject("sectionTitle").getJSONObject(englishView ? "en" : "tm").getString("title");
                items.add(new DashboardItem(item.getString("sectionCode"), "HALFVIEW", title.replace("\\", "\n"), "", item.getString("sectionIcon"), "N"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Opens the section of a tile code: the page codes the screens use for their ads (DV, MV, SUM,
     * FES, MSG, MRP, MMA, TOOLS, OMC), the MATRIMONY card, the app's own SETTINGS/HELP/TORCH, and else the promo router's
     * source codes (PRIME, EBOOK, STORIES, VIDEOS, SHORTS, NOTIFICATIONS, POOJA ...).
     */
    @Override
    public void DashboardItemClick(View view, String section) {
        switch (section.toUpperCase()) {
            case "DV":
                startActivity(new Intent(this, Tamilcalendar.class));
                break;
            case "MV":
                startActivity(new Intent(this, MonthView.class));
                break;
            case "SUM":
                startActivity(new Intent(this, subhamuhurtham.class)
                        .putExtra("CurrentYear", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
                break;
            case "FES":
                startActivity(new Intent(this, FestivalActivity.class));
                break;
            case "MSG":
                startActivity(new Intent(this, MessageDashboard.class));
                break;
            case "MRP":
                startActivity(new Intent(this, MonthlyRasiPalan.class)
                        .putExtra("RASI_SECTION_TYPE", "D").putExtra("RASI_FROM_DASHBOARD", true));
                break;
            case "MMA":
                startActivity(new Intent(this, MarriageMatchingActivity.class));
                break;
            case "TOOLS":
                startActivity(new Intent(this, ToolsDashboardActivity.class).putExtra("isTorch", "N"));
                break;
            case "SETTINGS":
                startActivity(new Intent(this, SettingsDashboard.class));
                break;
            case "OMC":
                startActivity(new Intent(this, com.dranevia.tamilcalendar.classifieds.ClassifiedsActivity.class));
                break;
            case "MATRIMONY":
                startActivity(new Intent(this, com.dranevia.matrimony.OmMatrimony.class));
                break;
            case "HELP":
                startActivity(new Intent(this, help.class));
                break;
            case "TORCH":
                startActivity(new Intent(this, OpenTorch.class));
                break;
            default:
                new PromoFunction().setPromotion(section.toUpperCase(), "{\"value\":\"\",\"canTrack\":\"N\",\"analyticsValue\":\"\"}", this);
        }
    }

    /**
     * A slider card holds its promo as {"actionType": .., "data": {..}}, which
     * PromoFunction.setPromotion(actionType, data, this) opens.
     */
    public void onSliderItemSelected(SliderItem item) {
        if (item.getPromoData() != null) {
            openPromo(item.getPromoData());
        }
    }

    /**
     * The bell tile shakes to draw the eye to the notifications.
     */
    public void setBellIcon(ImageView icon) {
        icon.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.mala_bounce));
    }

    public void resetBellAnimation(ImageView icon) {
        icon.clearAnimation();
        setBellIcon(icon);
    }
}
