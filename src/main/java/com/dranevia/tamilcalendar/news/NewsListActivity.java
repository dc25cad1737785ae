/*
 * Downloads an RSS feed for a news category, lists its items, and lets the user switch to a
 * subcategory or refresh. onCreate decides from the subscription and donation flags whether ads
 * apply, reads the category code, feed URL and name from the intent, and starts a NewsFetchTask
 * when online. NewsFetchTask shows a blocking progress dialog, parses the feed on a background
 * thread into the shared items list, and then binds that list to the ListView. Choosing a
 * subcategory in NewsCategorySelection looks up a new feed URL in AppDataStore and fetches again.
 * Leaving the screen hides the banner and calls the interstitial loader, unless the user is
 * subscribed.
 */
package com.dranevia.tamilcalendar.news;

import app.news.adapter.NewsAdapter;
import app.news.adapter.NewsItem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsListActivity extends BaseActivity {

	String rssUrl, code, name;
	boolean subscribed;
	ArrayList items = new ArrayList<NewsItem>();
	private ProgressDialog progressDialog;
	NewsItem currentItem;
	AppDataStore templeDb;
	boolean englishView;
	AnalyticsTracker tracker;
	// ad slot settings for the news page
	String[] adSlots = null;
	View adView;
	AdsDisplay adsDisplay;


	public void finishActivity(View view) {
		if (!subscribed) {
			adsDisplay.hideBannerIfFlagged(adSlots);
		}
		finishWithResult();
	}

	/**
	 * Always reports RESULT_OK with an empty intent. For non-subscribers it calls
	 * LoadModuleInterstitialAd before the activity finishes.
	 */
	private void finishWithResult() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		if (!subscribed) {
			LoadModuleInterstitialAd();
		}
		finish();
	}

	/**
	 * Returns null instead of throwing when the connection cannot be opened. The parser then
	 * receives that null as its input.
	 */
	public InputStream openStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Request code 2 ties this launch to the matching branch in onActivityResult.
	 */
	public void OpenSubCategory(View v) {
		String status = NetworkUtils.getNetworkStatus(this);

		if (status.equalsIgnoreCase("ONLINE")) {
			Intent intent = new Intent(NewsListActivity.this, NewsCategorySelection.class);
			intent.putExtra("code", code);
			intent.putExtra("name", name);
			startActivityForResult(intent, 2);
		} else

		{
			Toast.makeText(this,
					getResources().getString(englishView ? R.string.app_no_internet_en : R.string.app_no_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK, such as leaving the selection screen with back, leaves
		// the current feed URL and list untouched.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					String refcode = extras.getString("refcode");
					templeDb.openDatabase();
					// The new feed URL depends on the category code, the chosen refcode and the
					// language. It replaces rssUrl, so later refreshes also use the subcategory
					// feed.
					rssUrl = templeDb.getNewsRssUrl(code, refcode, englishView);
					templeDb.closeDatabase();
					// The list is emptied before the network check, so a successful fetch starts
					// from an empty list and holds only the new feed's items.
					items.clear();
					String status = NetworkUtils.getNetworkStatus(this);

					if (status.equalsIgnoreCase("ONLINE")) {
						NewsFetchTask fetchTask = new NewsFetchTask();
						fetchTask.execute();
					} else

					{
						Toast.makeText(this,
								getResources().getString(englishView ? R.string.app_no_internet_en : R.string.app_no_internet),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!subscribed) {
			adsDisplay.hideBannerIfFlagged(adSlots);
		}
		finishWithResult();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.news_list);
		tracker = new AnalyticsTracker(this);
		templeDb = new AppDataStore(this, this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = pref.getBoolean("ENGLISH_VIEW", false);
		SharedPreferences sharedPref = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
				Context.MODE_PRIVATE);
		// Either flag counts as subscribed. The donation flag is checked only when the yearly
		// subscription flag is false.
		subscribed = sharedPref.getBoolean("YEARLY_SUBSCRIPTION", false);
		if (!subscribed) {
			subscribed = sharedPref.getBoolean("IS_DONATED", false);
		}
		ArrayList<HashMap<String, String>> explicitFSAdPages = CalendarApp.getExplicitFSAdsPages();
		adView = findViewById(R.id.adView);
		adsDisplay = new AdsDisplay(this);
		if (!subscribed && explicitFSAdPages != null) {
			// The NEWS entry of the first map is split on "-" into ad slot settings. When this
			// branch is skipped, adSlots stays null.
			adSlots = explicitFSAdPages.get(0).get("NEWS").split("-");
			adsDisplay.showBannerIfEnabled(adView,adSlots);
		} else {
			adView.setVisibility(View.GONE);
		}

		code = getIntent().getStringExtra("code");
		rssUrl = getIntent().getStringExtra("rssurl");
		name = getIntent().getStringExtra("name");
		tracker.logUnused("NEWS_" + code);

		TextView head = findViewById(R.id.textnewstitle);
		TypefaceCache.getTypeface("fonts/Bamini.ttf", this);

		if (!englishView) {
			head.setText(name);

		} else {
			head.setText(name.concat(" " + getString(R.string.nc)));
		}

		String status = NetworkUtils.getNetworkStatus(this);

		if (status.equalsIgnoreCase("ONLINE")) {
			NewsFetchTask fetchTask = new NewsFetchTask();
			fetchTask.execute();
		} else

		{
			Toast.makeText(this,
					getResources().getString(englishView ? R.string.app_no_internet_en : R.string.app_no_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Clears items before fetching because parseFeed only appends, so the refreshed feed does not
	 * land on top of the previous results.
	 */
	public void RefreshNews(View v) {
		String status = NetworkUtils.getNetworkStatus(this);

		if (status.equalsIgnoreCase("ONLINE")) {
			if (items != null) {
				items.clear();
			}
			NewsFetchTask fetchTask = new NewsFetchTask();
			fetchTask.execute();
		} else

		{
			Toast.makeText(this,
					getResources().getString(englishView ? R.string.app_no_internet_en : R.string.app_no_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	private class NewsFetchTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the background thread and walks the pull-parser events. An item start tag begins
		 * a new currentItem, and title, link and pubDate tags inside an item fill it in. The item
		 * end tag appends it to items. The insideItem flag skips titles and links outside any
		 * item, such as the channel's own title.
		 */
		protected Void parseFeed(Void... arg0) {
			InputStream in = null;
			try {
				URL url = new URL(rssUrl);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();

				// We will get the XML from an input stream
				in = openStream(url);
				xpp.setInput(in, "UTF-8");

				/***
				 * We will parse the XML content looking for the "<title>" tag
				 * which appears inside the "<item>" tag. However, we should
				 * take in consideration that the rss feed name also is enclosed
				 * in a "<title>" tag. As we know, every feed begins with these
				 * lines: "<channel><title>Feed_Name</title>...." so we should
				 * skip the "<title>" tag which is a child of "<channel>" tag,
				 * and take in consideration only "<title>" tag which is a child
				 * of "<item>"
				 * 
				 * In order to achieve this, we will make use of a boolean
				 * variable.
				 */
				boolean insideItem = false;

				// Returns the type of current event: START_TAG, END_TAG, etc..
				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equalsIgnoreCase("item")) {

							insideItem = true;
							currentItem = new NewsItem();

						} else if (xpp.getName().equalsIgnoreCase("title")) {

							if (insideItem)
								currentItem.setTitle(xpp.nextText());

						} else if (xpp.getName().equalsIgnoreCase("link")) {

							if (insideItem)
								currentItem.setLink(xpp.nextText());

						} else if (xpp.getName().equalsIgnoreCase("pubDate")) {

							// The pubDate text is stored through setDescription, so each
							// NewsItem's description holds the publication date.
							if (insideItem)
								currentItem.setDescription(xpp.nextText());
						}

					} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {

						insideItem = false;
						items.add(currentItem);
					}

					eventType = xpp.next(); // move to next element
				}

				// Any parse, I/O or argument error is only printed. Items added before the error
				// stay in the list, so onPostExecute still shows the part of the feed that was
				// read.
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;

		}

		/**
		 * Runs on the UI thread after parsing, whether or not parsing failed. It dismisses the
		 * progress dialog and binds a new NewsAdapter over items.
		 */
		protected void updateList(Void unused) {
			super.onPostExecute(unused);

			if ((getProgressDialog() != null) && getProgressDialog().isShowing()) {
				getProgressDialog().dismiss();
			}

			ListView list = findViewById(R.id.listnews);

			NewsAdapter adapter = new NewsAdapter(NewsListActivity.this, items);
			list.setAdapter(adapter);

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return parseFeed(arg0);
		}

		@Override
		protected void onPostExecute(Void arg0) {
			updateList(arg0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until updateList dismisses it.
			setProgressDialog(new ProgressDialog(NewsListActivity.this, AlertDialog.THEME_HOLO_LIGHT));
			getProgressDialog().setMessage("Please wait...");
			getProgressDialog().setCancelable(false);
			getProgressDialog().show();
		}
	}

	private ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	private void setProgressDialog(ProgressDialog dialog) {
		progressDialog = dialog;
	}

}
