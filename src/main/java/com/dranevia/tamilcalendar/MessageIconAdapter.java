/*
 * Lists message categories, each row showing a title and tag taken from a HashMap and an icon
 * picked by row position. The constructor reads the MSG_LANG preference once. "tm", in any case,
 * selects the Tamil row layout and icon array, and any other value selects the English ones.
 * getView then inflates or reuses a row, caches its views in a ViewHolder tag and writes that
 * position's title, tag and icon.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageIconAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Rows are HashMaps read by the keys msgTitle and msgTag.
     */
    ArrayList messages;
    /**
     * Instance field reassigned on every getView call; it carries nothing from one call to the
     * next.
     */
    ViewHolder holder;
    boolean isEnglish;
    // drawable resource ids, one per message row
    Integer[] tamilIcons = new Integer[]{R.drawable.message_category_icon_20, R.drawable.message_category_icon_10, R.drawable.message_category_icon_05, R.drawable.message_category_icon_19, R.drawable.message_category_icon_28, R.drawable.message_category_icon_27,
            R.drawable.message_category_icon_33, R.drawable.message_category_icon_32, R.drawable.message_category_icon_06, R.drawable.message_category_icon_18, R.drawable.message_category_icon_12, R.drawable.message_category_icon_22, R.drawable.message_category_icon_01, R.drawable.message_category_icon_14,
            R.drawable.message_category_icon_04, R.drawable.message_category_icon_02, R.drawable.message_category_icon_15, R.drawable.message_category_icon_21, R.drawable.message_category_icon_17, R.drawable.message_category_icon_16, R.drawable.message_category_icon_29,
            R.drawable.message_category_icon_30, R.drawable.message_category_icon_03, R.drawable.message_category_icon_09, R.drawable.message_category_icon_23, R.drawable.message_category_icon_26, R.drawable.message_category_icon_08, R.drawable.message_category_icon_07,
            R.drawable.message_category_icon_13};
    Integer[] englishIcons = new Integer[]{R.drawable.message_category_icon_20, R.drawable.message_category_icon_24, R.drawable.message_category_icon_05, R.drawable.message_category_icon_19,
            R.drawable.message_category_icon_28, R.drawable.message_category_icon_27, R.drawable.message_category_icon_31, R.drawable.message_category_icon_11, R.drawable.message_category_icon_25,
            R.drawable.message_category_icon_07, R.drawable.message_category_icon_13, R.drawable.message_category_icon_23, R.drawable.message_category_icon_26, R.drawable.message_category_icon_08};
    /**
     * Points at tamilIcons or englishIcons. Rows index into it by position, so the message list
     * may hold at most 29 rows for Tamil or 14 for English before getView throws
     * ArrayIndexOutOfBoundsException.
     */
    Integer[] activeIcons;

    public MessageIconAdapter(Activity activity, ArrayList list) {

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.messages = list;
        final SharedPreferences notice = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // MSG_LANG must be stored before this runs; with the null default, equalsIgnoreCase would
        // throw.
        String msgLang = notice.getString("MSG_LANG", null);
        if(msgLang.equalsIgnoreCase("tm")) {
            isEnglish = false;
            activeIcons= tamilIcons;
        } else {
            isEnglish = true;
            activeIcons = englishIcons;
        }


    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        TextView titleText;
        ImageView iconView;
    }

    /**
     * Each call re-reads the position's map. Both branches write the same title, tag and icon; the
     * first also inflates the layout for the chosen language.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> messageInfo = (HashMap<String, String>) messages.get(position);

        if (convertView == null) {

            holder = new ViewHolder();

            if (!isEnglish) {
                convertView = inflater.inflate(R.layout.messagehometm, null, true);
            } else {
                convertView = inflater.inflate(R.layout.messagehome, null, true);
            }

            holder.titleText = convertView.findViewById(R.id.msgtitle);
            holder.titleText.setText(messageInfo.get("msgTitle"));
            // msgTag goes on the title view's own tag, separate from the row's ViewHolder tag.
            holder.titleText.setTag(messageInfo.get("msgTag"));
            holder.iconView = convertView.findViewById(R.id.msgicon);
            holder.iconView.setImageResource(activeIcons[position]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.titleText.setText(messageInfo.get("msgTitle"));
            holder.titleText.setTag(messageInfo.get("msgTag"));
            holder.iconView.setImageResource(activeIcons[position]);
        }

        return convertView;
    }

}
