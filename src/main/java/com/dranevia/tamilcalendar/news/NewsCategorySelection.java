/*
 * Lets the user pick a news subcategory within a category code and returns the subcategory's
 * reference code to the caller. onCreate reads the code and display name from the intent, loads
 * that code's subcategory rows in the current language from AppDataStore, and binds them with
 * CategoryAdapter. A tap completes only when the network status is ONLINE. In that case the row's
 * tag is returned as "refcode", an analytics event is logged and the screen closes. Otherwise a
 * no-internet toast is shown and the screen stays open.
 */
package com.dranevia.tamilcalendar.news;

import app.news.adapter.CategoryAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCategorySelection extends BaseActivity {
	boolean englishView;
	String code = "";
	ArrayList items;
	AnalyticsTracker tracker;

	public void finishActivity(View view) {

		finish();
	}

	/**
	 * The refcode comes from the tag on the row's txt_category_tamil view. The analytics label
	 * instead uses the anCode stored at the same position in items, so code 5 with anCode 12 logs
	 * "5_12".
	 */
	private void selectCategory(AdapterView<?> parent, View view, int position, long id) {
		String refcode = "";

		String status = NetworkUtils.getNetworkStatus(this);

		if (status.equalsIgnoreCase("ONLINE")) {

			TextView refcodeText = view.findViewById(R.id.txt_category_tamil);
			Intent returnIntent = new Intent();
			refcode = refcodeText.getTag().toString();
			returnIntent.putExtra("refcode", refcode);
			setResult(RESULT_OK, returnIntent);
			
			tracker.logCustomEvent("NEWS", "news_action", code+"_"+((HashMap<String,String>) items.get(position)).get("anCode"), 0L);
			finish();

		} else

		{
			Toast.makeText(this,
					getResources().getString(englishView ? R.string.app_no_internet_en : R.string.app_no_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.news_category_selection);
		tracker = new AnalyticsTracker(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);
		code = getIntent().getStringExtra("code");
		String name = getIntent().getStringExtra("name");
		TypefaceCache.getTypeface("fonts/Bamini.ttf", this);

		TextView head = findViewById(R.id.textnewstitle);

		if (!englishView) {
			head.setText(name);

		} else {
			// In English the name is followed by a space and the nc string. The English branch
			// calls concat on name, so the "name" extra must be present there.
			head.setText(name.concat(" " + getString(R.string.nc)));
		}

		AppDataStore templeDb = new AppDataStore(this, this);
		

		templeDb.openDatabase();
		items = templeDb.getNewsSubcategories(code, englishView);
		templeDb.closeDatabase();
		CategoryAdapter adapter = new CategoryAdapter(this, items);
		ListView subCategoryListView = findViewById(R.id.lvsubcategory);
		subCategoryListView.setAdapter(adapter);
		subCategoryListView.setOnItemClickListener((parent,view, position, id)->selectCategory(parent,view,position,id));

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
