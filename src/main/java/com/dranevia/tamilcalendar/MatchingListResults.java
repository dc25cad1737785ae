/*
 * Shows the stars that match a given star and gender. The layout is picked by a language
 * preference. A banner is shown unless the user is subscribed or no ad page data exists. The title
 * is built from the intent extras, and the matches are read from AppDataStore into a ListView. The
 * close button handler undoes the banner before finishing, using the same ad parts parsed in
 * onCreate.
 */
package com.dranevia.tamilcalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.utils.AppDataStore;
import app.matching.MatchingListAdapter;
import java.util.ArrayList;
import java.util.HashMap;

public class MatchingListResults extends BaseActivity {
	AdsDisplay bannerAds;
	View bannerHolder;
	boolean isSubscribed;
	String[] mmaParts = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		SharedPreferences tcPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Preference from the default store selects the English layout and titles; missing means
		// Tamil.
		boolean isEnglish = tcPrefs.getBoolean("ENGLISH_VIEW", false);

		if (!isEnglish)
			setContentView(R.layout.marriage_matching_list_results);
		else
			setContentView(R.layout.marriage_matching_list_results_en);
		SharedPreferences pref = getSharedPreferences(
				"com.dranevia.tamilcalendar.prefs", 0);
		isSubscribed = pref.getBoolean("YEARLY_SUBSCRIPTION", false);
		ArrayList<HashMap<String, String>> dataList = CalendarApp.getExplicitFSAdsPages();
		bannerHolder = findViewById(R.id.bannerholder);
		bannerAds = new AdsDisplay(this);

		// mmaParts is set only on this branch, taken from the first ad page's "MMA" value split on
		// '-'; otherwise it stays null and is later passed to hideBannerIfFlagged as null.
		if (!isSubscribed && dataList != null) {
			mmaParts = dataList.get(0).get("MMA").split("-");
			bannerAds.showBannerIfEnabled(bannerHolder, mmaParts);

		} else {
			bannerHolder.setVisibility(View.GONE);
		}

		String name = getIntent().getStringExtra("starName");
		String naksthira = getIntent().getStringExtra("starPosition");
		// gender must be non-null, since both branches below call equalsIgnoreCase on it.
		String gender = getIntent().getStringExtra("gender");

		TextView titleStar = findViewById(R.id.titlestar);

		// "M" in any case picks the first title of each pair; any other value picks the second.
		if (!isEnglish) {
			if (gender.equalsIgnoreCase("M")) {
				titleStar
						.setText("(" + name + ") Mz; el;rj;jpuj;Jf;F nghUj;Jk; ngz; el;rj;jpuq;fs;");
			} else {
				titleStar.setText("(" + name
						+ ") ngz; el;rj;jpuj;Jf;F nghUj;Jk; Mz; el;rj;jpuq;fs;");
			}
		} else {
			if (gender.equalsIgnoreCase("M")) {
				titleStar.setText("For (" + name
						+ ") bride groom star, below are the list of bride stars getting matched.");
			} else {
				titleStar.setText("For (" + name
						+ ") bride star, below are the list of bridegroom stars getting matched.");
			}
		}

		// The database is opened, queried and closed before the adapter is built, so the list must
		// already hold its rows in memory.
		AppDataStore matchDatabase = new AppDataStore(this, this);
		matchDatabase.openDatabase();
		ArrayList<HashMap<String, String>> resultList = matchDatabase
				.getMatchingStars(naksthira, gender);
		matchDatabase.closeDatabase();

		MatchingListAdapter adapter = new MatchingListAdapter(this, resultList);
		ListView rasiList = findViewById(R.id.listView1);
		rasiList.setAdapter(adapter);

	}

	public void finishActivity(View view) {
		if (!isSubscribed) {
			bannerAds.hideBannerIfFlagged(mmaParts);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
