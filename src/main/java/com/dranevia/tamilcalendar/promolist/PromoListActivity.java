package com.dranevia.tamilcalendar.promolist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one list fragment chosen by the "type" extra. For users who are neither subscribed nor
 * donors, it runs a 5-second ad timer and an ad hook on back.
 */
public class PromoListActivity extends AppCompatActivity {
	private String type, title, valueJson;
	Fragment contentFragment;
	AnalyticsTracker tracker;
	private int exitAdFlag = 0;
	Handler handler = new Handler();


	/**
	 * Runs only when "exitAds" was exactly 1. A missing key gives optInt's default of 0, which
	 * skips it.
	 */
	private void loadInterstitialAd() {
		if (exitAdFlag == 1) {
			try {
				new BaseActivity() {
				}.LoadModuleInterstitialAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void showExitAdAndCancel() {
		if (exitAdFlag == 1) {
			try {
				new BaseActivity() {
				}.InitiateModuleInterstitialAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears every pending callback on this handler, so the delayed call runs at most once.
		handler.removeCallbacksAndMessages(null);
	}
	public void scheduleExitAd() {
		// 5000 ms means 5 s after onCreate. Pressing back first removes it.
		handler.postDelayed(this::showExitAdAndCancel, 5000);
	}

	public void finishSection(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Cancels the pending timer so it cannot fire while the activity is finishing.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (!isSubscribed) {
			loadInterstitialAd();
		}

		finish();

	}

	boolean isSubscribed;
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
		fontScaleHelper.applyFontScale(this.getResources().getConfiguration());
		setContentView(R.layout.activity_promo);

		// After recreation the values come from onSaveInstanceState, not from the intent extras.
		if (b != null) {
			valueJson = b.getString("value");
			title = b.getString("title");
			type = b.getString("type");

		} else {
			valueJson = getIntent().getExtras().getString("value");
			type = getIntent().getExtras().getString("type");
			title = getIntent().getExtras().getString("title");
		}

		tracker = new AnalyticsTracker(this);


		// Subscribers and donors get no exit ads
		SharedPreferences settings = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
		isSubscribed = settings.getBoolean("YEARLY_SUBSCRIPTION", false);
		if (!isSubscribed) {
			isSubscribed = settings.getBoolean("IS_DONATED", false);
		}

		if (!isSubscribed) {
			try {
				JSONObject json = new JSONObject(valueJson);
				// The timer is posted whatever the flag is, and showExitAdAndCancel checks it.
				// Malformed JSON throws before this, so no timer is posted.
				exitAdFlag = json.optInt("exitAds");

				scheduleExitAd();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		FragmentManager manager = getSupportFragmentManager();
		// On recreation the fragment manager has already restored the fragment under this tag, so
		// a second one is not added.
		contentFragment = manager.findFragmentByTag("promo_list");

		if (contentFragment == null) {
			FragmentTransaction ft;
			ft = manager.beginTransaction();
			// "TL" shows temples, "GL" and "VL" share the promo list, and "AL" shows audio. Case
			// is ignored.
			if (type.equalsIgnoreCase("TL")) {
				contentFragment = new TempleListFragment();
			} else if (type.equalsIgnoreCase("GL") || type.equalsIgnoreCase("VL")) {
				contentFragment = new PromoListFragment();
			} else if (type.equalsIgnoreCase("AL")) {
				contentFragment = new AudioListFragment();
			}
			Bundle bundle = new Bundle();
			// Every list fragment reads its request JSON from "value".
			bundle.putString("value", valueJson);
			contentFragment.setArguments(bundle);
			ft.add(R.id.main_container, contentFragment, "promo_list");
			ft.commit();
		}

		if (title != null && !title.isEmpty()) {
			TextView headerTextView = findViewById(R.id.tv_section_txt);
			headerTextView.setText(title);
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// "PROMO_LIST" is the tag AudioListFragment gives its request.
		VolleyManager.getInstance(PromoListActivity.this).getRequestQueue().cancelAll("PROMO_LIST");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate, so a restored activity rebuilds the same
		// list and title.
		outState.putString("value", valueJson);
		outState.putString("type", type);
		outState.putString("title", title);
	}

	
}
