package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.DashboardFragment;
import app.dashboard.DashboardItemListener;
import app.dashboard.HorizontalDashboardFragment;

import com.dranevia.slider.SliderItem;
import com.dranevia.tamilcalendar.olddashboard.ClassicDashboardAdapter;
import com.dranevia.tools.torch.OpenTorch;
import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen. OTC_CURRENT_THEME picks the dashboard: MODERN shows the horizontal strip above
 * the grid, anything else (CLASSIC by default) the classic list. A tile tap opens its section.
 */
public class TamilDailyCalendar extends AppCompatActivity implements DashboardItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
     * Opens the section of a tile code. An unknown code does nothing.
     */
    @Override
    public void DashboardItemClick(View view, String section) {
        switch (section.toUpperCase()) {
            case "SETTINGS":
                startActivity(new Intent(this, MySettingsActivity.class).putExtra("SETTINGS_TYPE", "AS"));
                break;
            case "HELP":
                startActivity(new Intent(this, help.class));
                break;
            case "TORCH":
                startActivity(new Intent(this, OpenTorch.class));
                break;
        }
    }

    /**
     * A slider card holds its promo as {"actionType": .., "data": {..}}, which
     * PromoFunction.setPromotion(actionType, data, this) opens; until PromoFunction is in the
     * build a tap opens nothing.
     */
    public void onSliderItemSelected(SliderItem item) {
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
