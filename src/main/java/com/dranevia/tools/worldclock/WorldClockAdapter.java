/*
 * Lists chosen world clocks, one row per ZoneItem in displayClkList, showing the zone id, two
 * TextClocks set to that zone, and the current offset from the phone's zone in words. The offset
 * text is computed at bind time, so it only changes when a row is rebound. The delete icon passes
 * clicks with the row's adapter position to the ClockItemClickListener set through
 * AdpaterOnItemClickListener. That listener must be set before any click, since it is called
 * without a null check.
 */
package com.dranevia.tools.worldclock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.timezones.ZoneItem;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WorldClockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ZoneItem> displayClkList;
    private ArrayList<ZoneItem> zoneList;
    private String TAG = "MainActivity";
    private Context mContext;
    private ClockItemClickListener ItemClickListener;
    /**
     * Shared by all rows and rewritten on every bind before it is read, so it only ever holds the
     * direction of the last bound row.
     */
    private String forwardOrBehind;
    public WorldClockAdapter(ArrayList<ZoneItem> expenseList, Context mContext) {
        this.displayClkList = expenseList;
        this.mContext = mContext;


    }
    public void AdpaterOnItemClickListener(ClockItemClickListener listener) {
        this.ItemClickListener = listener;
    }
    @Override
    public int getItemCount() {
        return displayClkList.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClockViewHolder viewHolder = (ClockViewHolder) holder;
        ZoneItem displayClock = displayClkList.get(position);
        // The phone's zone is read on each bind, so a change of device zone shows up once rows are
        // rebound.
        TimeZone phoneTimeZone = Calendar.getInstance().getTimeZone();
        TimeZone destinationTimeZone = TimeZone.getTimeZone(displayClock.getZoneId());
        // Offset in ms from the phone's zone at the current moment, DST included only when in effect.
        // For example, a destination at raw +5:30 with no DST against a phone at +0:00 with no DST
        // gives 19,800,000 ms.
        long now = System.currentTimeMillis();
        long difference = destinationTimeZone.getOffset(now) -
                phoneTimeZone.getOffset(now);
        // Truncating division keeps the sign in both parts: 19,800,000 ms gives 5 hours and 330 %
        // 60 = 30 minutes, while -19,800,000 gives -5 and -30 before Math.abs.
        int diffInHours = (int) (difference / (60 * 60 * 1000));
        int diffInMins = (int) (difference / (60 * 1000)) % 60;
        // The direction is read from the sign of the full difference, and the absolute values
        // are taken. After that, both parts print without a minus, e.g. "5 hr 30 mins ahead".
        diffInHours = Math.abs(diffInHours);
        diffInMins = Math.abs(diffInMins);

        // A zero difference counts as ahead, giving "0 hr 0 mins ahead".
        if(difference < 0) {
            forwardOrBehind ="behind";
        } else {
            forwardOrBehind ="ahead";
        }

        String hoursText = diffInHours +" hr "+diffInMins+" mins";

        viewHolder.zoneNameText.setText(displayClock.getZoneId());
        viewHolder.differenceText.setText(TextUtils.concat(hoursText," " , forwardOrBehind));
        // Both clocks follow the row's zone; the id is trimmed for them but not for the name text
        // above.
        viewHolder.monthClock.setTimeZone(displayClock.getZoneId().trim());

        viewHolder.timeZoneClock.setTimeZone(displayClock.getZoneId().trim());
    }

    @Override
    public ClockViewHolder onCreateViewHolder(ViewGroup vGroup, int viewType) {
        View itemView = LayoutInflater.from(vGroup.getContext()).inflate(R.layout.world_clock_list_item, vGroup, false);
        return new ClockViewHolder(itemView);
    }

    public class ClockViewHolder extends RecyclerView.ViewHolder {
        public TextView zoneNameText;
        public TextView differenceText;
        public TextClock timeZoneClock;
        public TextClock monthClock;

        ImageView deleteButton;

        public ClockViewHolder(final View itemView) {
            super(itemView);

            timeZoneClock = itemView.findViewById(R.id.selectedTimeZoneTime);
            zoneNameText = itemView.findViewById(R.id.displayZoneText);
            differenceText = itemView.findViewById(R.id.timeDifference);
            monthClock = itemView.findViewById(R.id.selectedZoneMonth);

            deleteButton = itemView.findViewById(R.id.deleteIcon);

            deleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects rows removed above this
                    // one since it was bound.
                    ItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

        }

    }
    public interface ClockItemClickListener {
        void onItemClick(View v, int position);
    }

}
