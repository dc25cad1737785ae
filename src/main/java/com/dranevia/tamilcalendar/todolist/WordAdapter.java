/*
 * Renders dictionary matches as rows, each showing the shared prefix, a space and the map's
 * "words" value. The prefix is fixed when the adapter is built, so a new adapter is made whenever
 * it changes, and row views are recycled through a holder kept on the view's tag.
 */
package com.dranevia.tamilcalendar.todolist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WordAdapter extends BaseAdapter {
	private final Activity activity;
	ArrayList words;
	WordHolder holder;
	String prefix;
	
	public WordAdapter(Activity activity, ArrayList words, String prefix) {
	    this.activity = activity;
	    this.words = words;
	    this.prefix = prefix;
	}
	
	@Override
	public int getCount() {
	    return words.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class WordHolder {
		protected TextView wordText;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    HashMap item = new HashMap();
	    item = (HashMap) words.get(position);
	    
	    if (convertView == null) {
	    	convertView = activity.getLayoutInflater().inflate(R.layout.todo_list_dictionary_item, null, true);
	
	        holder = new WordHolder();
	        holder.wordText = convertView.findViewById(R.id.wordText);

	        // prefix must be non-null because concat is called on it; with prefix " buy" and word
	        // "milk" the row reads " buy milk".
	        holder.wordText.setText(prefix.concat(" " + ((String) item.get("words"))));
	        convertView.setTag(holder);
	    } else {
	        holder = (WordHolder) convertView.getTag();
	        holder.wordText.setText(prefix.concat(" " + ((String) item.get("words"))));
	    }
	    return convertView;
	}
}
