/*
 * Lists message texts, one TextView per row, filled from each HashMap's msgText. A third
 * constructor argument equal to "tm", in any case, picks the Tamil row layout, and any other value
 * picks the English one. getView inflates or reuses rows through a ViewHolder tag.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageTextAdapter extends BaseAdapter {
    private final ArrayList messages;
    private final Activity activity;
    ViewHolder holder;
    boolean isEnglish;
    public MessageTextAdapter(Activity activity, ArrayList list, String hasMessage) {

        this.activity = activity;
        messages = list;
        // The argument must not be null, or equalsIgnoreCase throws here.
        if(hasMessage.equalsIgnoreCase("tm")) {
            isEnglish = false;
        } else {
            isEnglish = true;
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
        protected TextView messageText;

    }

    /**
     * Any exception, such as a failed cast of the row map, is printed, and the view is returned in
     * whatever state it had reached.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            HashMap<String, String> messageInfo = (HashMap<String, String>)messages.get(position);

            if (convertView == null) {

                 LayoutInflater inflater = activity.getLayoutInflater();
                 if(!this.isEnglish) {
                     convertView =inflater.inflate(R.layout.messageviewitemtm,null,true);
                 } else {
                     convertView =inflater.inflate(R.layout.messageviewitemen,null,true);
                 }

                holder = new ViewHolder();

                holder.messageText = convertView.findViewById(R.id.messagetext);
                holder.messageText.setText(messageInfo.get("msgText"));
                convertView.setTag(holder);
             } else {
                holder = (ViewHolder)convertView.getTag();
                holder.messageText.setText(messageInfo.get("msgText"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


}
