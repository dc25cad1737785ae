/*
 * Lists news articles held as NewsItem objects, showing a title and description per row. Tapping a
 * title opens its link in a browser custom tab tinted with an app colour. The ENGLISH_VIEW
 * preference, read in the constructor, selects the row layout. Rows are recycled through a view
 * holder stored as the view's tag.
 */
package app.news.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.news.NewsListActivity;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	
	private static class NewsViewHolder {
		TextView title;
		TextView summary;
	}

	ArrayList items;
	NewsViewHolder holder;
	private final Activity activity;
	boolean englishView;
	String description = "";

	public NewsAdapter(NewsListActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		englishView = preferences.getBoolean("ENGLISH_VIEW",
				false);
	}
	
	/**
	 * Any exception while building or launching the tab, such as no app able to handle the URL, is
	 * caught and only printed.
	 */
	private void openInCustomTab(String url, View view){
		try{

			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

			builder.setToolbarColor(activity.getResources().getColor(R.color.oss_address_selected));
			CustomTabsIntent customTabsIntent = builder.build();

			customTabsIntent.launchUrl(activity, Uri.parse(url));

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
	
			holder = new NewsViewHolder();
			// separate row layouts for the Tamil and the English view
			if (!englishView) {
				convertView = inflater.inflate(R.layout.news_row, null, true);	
			}
			else {
				convertView = inflater.inflate(R.layout.news_row_en, null, true);
			}

			holder.title = convertView.findViewById(R.id.txt_title_tamil);
			holder.summary = convertView.findViewById(R.id.txt_feed_description);
			convertView.setTag(holder);			
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		// For a position beyond the list, no binding happens and a recycled row keeps its old
		// content.
		if (items.size() > position) {
			description = ((NewsItem) items.get(position)).getDescription();
			holder.title.setText(((NewsItem) items.get(position)).getTitle());
			// A null description is normalised to an empty string before display.
			if (description == null) description = "";
			holder.summary.setText(description);
			final String link = ((NewsItem) items.get(position)).getLink();
			// The listener is replaced on every bind, so a recycled row opens the link of its
			// current item.
			holder.title.setOnClickListener(view -> openInCustomTab(link, view));
		}
		
		return convertView;
	}
}
