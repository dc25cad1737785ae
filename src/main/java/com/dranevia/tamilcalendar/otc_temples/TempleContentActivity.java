/*
 * Pages through FeatureItem entries, each shown as either a promo ad fragment or a temple detail
 * fragment, and reports a page once it has stayed selected for 10 seconds. onCreate fills pageList
 * from PlayerState.queueB or the itemArray extra, or from saved state after a restore. setupPager
 * opens startIndex and starts its timer. Each selection replaces the handler with one that holds a
 * single delayed task. When the task runs, updatePageCount may log an analytics event and post a
 * page-count request. onSaveInstanceState keeps the intent bundle and the list so a restore can
 * rebuild the same pages.
 */
package com.dranevia.tamilcalendar.otc_temples;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FirebaseConnection;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UserInfoProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager activity that shows temple pages and reports the pages viewed.
 */
public class TempleContentActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Read from the "templeIndex" extra. It defaults to 0 when the extra is absent.
	 */
	private int startIndex = 0;

	/**
	 * Raw list of FeatureItem objects. The adapter and updatePageCount cast each element by index.
	 */
	private ArrayList pageList = new ArrayList();
	private Bundle bundle;
	/**
	 * Recreated on every page selection. It is null before the first selection and after
	 * onDestroy.
	 */
	private Handler handler;
	private String listType = "";

	private AnalyticsTracker analyticsTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.activity_feature_content);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("CAN_WRITE_FORCE_UPDATES", true).apply();
		prefs.edit().putBoolean("CAN_SHOWN_FORCE_UPDATE_POPUP", false).apply();
		prefs.edit().putBoolean("CAN_SHOWN_LATER_UPDATE_POPUP", false).apply();

		analyticsTracker = new AnalyticsTracker(this);
		ViewPager viewPager;
		// On first start, "ListItem" pages come from PlayerState.queueB. After a restore they
		// come from the "listArray" copy saved in onSaveInstanceState. Any other itemType leaves
		// the pager empty.
		if (savedInstanceState == null) {

			bundle = getIntent().getExtras();

			if (bundle != null) {

				startIndex = bundle.getInt("templeIndex", 0);
				listType = bundle.getString("itemType");
				if (listType.equalsIgnoreCase("ListItem")) {
					pageList.addAll(PlayerState.queueB);
				} else if (listType.equalsIgnoreCase("RelatedItems")) {
					pageList.addAll((ArrayList) bundle.getSerializable("itemArray"));
				}

			}
		} else {
			CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
			bundle = savedInstanceState.getBundle("bundle");
			if (bundle != null) {
				startIndex = bundle.getInt("templeIndex", 0);
				listType = bundle.getString("itemType");
				if (listType.equalsIgnoreCase("ListItem")) {
					pageList.addAll((Collection) savedInstanceState.getSerializable("listArray"));
				} else if (listType.equalsIgnoreCase("RelatedItems")) {
					pageList.addAll((ArrayList) bundle.getSerializable("itemArray"));
				}
			}
		}

		// True only when there is more than one page. For example, a single page stores false.
		prefs.edit().putBoolean("CAN_SHOWN_FORCE_SHOWCASE_VIEW", pageList.size() > 1).apply();

		viewPager = findViewById(R.id.detail_viewpager);
		setupPager(viewPager);
		// Keeps two pages on each side of the current page alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending 10-second report so it cannot run after the activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		FirebaseConnection.setConnectionMode("OFFLINE");
	}


	/**
	 * The page-change listener is added only after this call in onCreate, so the first page's
	 * timer is started here by calling onPageSelected directly.
	 */
	private void setupPager(ViewPager pager) {
		pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		pager.setCurrentItem(startIndex);
		onPageSelected(startIndex);
	}

	/**
	 * The type Page adapter.
	 */
	private class PageAdapter extends FragmentStatePagerAdapter {

		/**
		 * Instantiates a new Page adapter.
		 *
		 * @param fm the fm
		 */
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A name of "Y" marks a promo page, which receives only its position. Any other page also
		 * gets templeId, taken from getCategory.
		 */
		@Override
		public Fragment getItem(int i) {
			Bundle args = new Bundle();
			args.putInt("position", i);
			if (((FeatureItem) (pageList.get(i))).getName().equalsIgnoreCase("Y")) {
				return new PromoAdFragment().newInstance(args);
			} else {
				args.putString("templeId", ((FeatureItem) (pageList.get(i))).getCategory());
				return new TempleDetailFragment().newInstance(args);
			}

		}

		@Override
		public int getCount() {
			return pageList.size();
		}
	}

	private void updatePageCount(int position) {
		// When timing is "Y", imageUrl must hold "action|value". For example, "open|42" is logged
		// as "open_42". With fewer than two parts, parts[1] throws, and schedulePageUpdate catches it.
		if (((FeatureItem) (pageList.get(position))).getTiming().equalsIgnoreCase("Y")) {
			String[] parts = ((FeatureItem) (TempleContentActivity.this.pageList.get(position))).getImageUrl().split("\\|");
			String action = parts[0];
			String value = parts[1];
			if (analyticsTracker != null) {
				analyticsTracker.logCustomEvent("TEMPLE", "temple_action", value == null ? "" : action + "_" + value, 0L);
			}
		}

		// getPhone holds the endpoint here, and getWebsite equal to "Y" enables the request.
		// Whitespace-only values are trimmed to empty and skip it.
		String dataUrl = ((FeatureItem) (this.pageList.get(position))).getPhone().trim();
		if (!dataUrl.isEmpty() && ((FeatureItem) (this.pageList.get(position))).getWebsite().equalsIgnoreCase("Y")) {

			StringRequest request = new StringRequest(Request.Method.POST, dataUrl, TempleContentActivity::onUpdateResponse, TempleContentActivity::onUpdateError) {
				@Override
				protected Map getParams() {
					Map params = new HashMap();
					params.put("appDetails", new UserInfoProvider(TempleContentActivity.this.getApplicationContext()).getAppInfoJson());
					params.put("temple_id", ((FeatureItem) (pageList.get(position))).getCategory());
					params.put("temple_name", ((FeatureItem) (pageList.get(position))).getTitle());
					return params;
				}

			};

			// Cancelling first means only the latest page-count request stays queued under this
			// tag.
			VolleyManager.getInstance(this).getRequestQueue().cancelAll("UPDATE_TEMPLE_PAGE_COUNT");
			VolleyManager.getInstance(this).addRequestWithTag(request, "UPDATE_TEMPLE_PAGE_COUNT");
		}
	}

	private static void onUpdateResponse(String response) {
	}

	private static void onUpdateError(VolleyError error) {
	}

	/**
	 * Catching every exception keeps a malformed item from crashing the main thread inside the
	 * delayed callback. Afterwards any remaining callbacks on the current handler are cleared.
	 */
	private void schedulePageUpdate(int position) {
		try {
			updatePageCount(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//Do nothing
	}

	/**
	 * Removing the earlier callbacks means a page left within 10 seconds is never reported. For
	 * example, swiping away after 4 seconds cancels that page's report.
	 */
	@Override
	public void onPageSelected(int position) {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = new Handler();
		// The page view is reported only after the page stayed selected for 10 seconds
		handler.postDelayed(() -> schedulePageUpdate(position), 10000L);
	}

	@Override
	public void onPageScrollStateChanged(int state) { //Called when the scroll state changes. Useful for discovering when the user begins dragging, when the pager is automatically settling to the current page, or when it is fully stopped/idle.
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
		outState.putBundle("bundle", bundle);
		// After a restore, "ListItem" pages are rebuilt from this copy rather than from
		// PlayerState.queueB. Saving it requires the list's items to be serializable.
		outState.putSerializable("listArray", pageList);
	}
}
