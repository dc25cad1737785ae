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

/**
 * Message list adapter that shows a title, tag and icon per row, with the icon picked by position
 * from activeIcons. The list can have at most 29 rows in Tamil or 14 in English. A later position
 * throws ArrayIndexOutOfBoundsException.
 */
public class MessageIconAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    ArrayList messages;
    ViewHolder holder;
    boolean isEnglish;
    // drawable resource ids, one per message row
    Integer[] tamilIcons = new Integer[]{2131232495, 2131232485, 2131232480, 2131232494, 2131232503, 2131232502,
            2131232508, 2131232507, 2131232481, 2131232493, 2131232487, 2131232497, 2131232476, 2131232489,
            2131232479, 2131232477, 2131232490, 2131232496, 2131232492, 2131232491, 2131232504,
            2131232505, 2131232478, 2131232484, 2131232498, 2131232501, 2131232483, 2131232482,
            2131232488};
    Integer[] englishIcons = new Integer[]{2131232495, 2131232499, 2131232480, 2131232494,
            2131232503, 2131232502, 2131232506, 2131232486, 2131232500,
            2131232482, 2131232488, 2131232498, 2131232501, 2131232483};
    Integer[] activeIcons;

    public MessageIconAdapter(Activity activity, ArrayList list) {

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.messages = list;
        final SharedPreferences notice = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // MSG_LANG must be stored before this adapter is built. With no stored value, getString
        // returns null and the equalsIgnoreCase call throws. Only "tm", in any letter case,
        // selects Tamil.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> messageInfo = (HashMap<String, String>) messages.get(position);

        // isEnglish is fixed at construction, so recycled rows always match the inflated layout.
        // Title, tag and icon are rebound on both branches because a reused row still holds an
        // earlier position's values.
        if (convertView == null) {

            holder = new ViewHolder();

            if (!isEnglish) {
                convertView = inflater.inflate(R.layout.messagehometm, null, true);
            } else {
                convertView = inflater.inflate(R.layout.messagehome, null, true);
            }

            holder.titleText = (TextView) convertView.findViewById(R.id.msgtitle);
            holder.titleText.setText(messageInfo.get("msgTitle"));
            // The row's msgTag is kept on the title view, where it can be read back from the row.
            holder.titleText.setTag(messageInfo.get("msgTag"));
            holder.iconView =  (ImageView)convertView.findViewById(R.id.msgicon);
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
