/*
 * Backs a list of news categories, where each item is a map whose "name" becomes the row text and
 * whose "refcode" is stored as the text view's tag. The ENGLISH_VIEW preference, read once in the
 * constructor, picks which row layout is inflated. Rows are recycled through a view holder kept as
 * the row's tag.
 */
package app.news.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.news.NewsCategorySelection;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {

	private static class CategoryViewHolder {
		TextView title;
	}

	/**
	 * Raw list; getView casts each element to a String-to-String map.
	 */
	ArrayList items;
	CategoryViewHolder holder;
	private final Activity activity;
	boolean englishView;


	/**
	 * The preference is read only here, so a later change takes effect only in a new adapter.
	 */
	public CategoryAdapter(NewsCategorySelection activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		englishView = preferences.getBoolean("ENGLISH_VIEW",
				false);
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
		HashMap<String, String> item = new HashMap<String, String>();
		item = (HashMap<String, String>) items.get(position);
		// A fresh row gets its holder attached as its tag; recycled rows reuse that holder and
		// only rebind the text and tag.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			holder = new CategoryViewHolder();
			// separate row layouts for the Tamil and the English view
			if (!englishView) {
				convertView = inflater.inflate(R.layout.news_category_row, null,
						true);
			} else {
				convertView = inflater.inflate(R.layout.news_category_row_en,
						null, true);
			}

			holder.title = convertView.findViewById(R.id.txt_category_tamil);

			holder.title.setText(item.get("name"));

			holder.title.setTag(item.get("refcode"));

			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
			holder.title.setText(item.get("name"));
			holder.title.setTag(item.get("refcode"));
		}

		return convertView;
	}

}
