/*
 * Binds saved time zones to rows that show the zone id, its current difference from the device's
 * zone, and live TextClocks set to that zone. The delete icon in each row reports its adapter
 * position to the ClockClickListener, which must be set before the first tap.
 */
package app.timezones;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import com.dranevia.tamilcalendar.R;

public class ZoneClockAdapter extends RecyclerView.Adapter {

    private String tag = "MainActivity";
    private ClockClickListener clickListener;
    private ArrayList zones;
    /**
     * statusText is shared by all rows and rewritten on every bind before it is read.
     */
    private String statusText;
    private Context context;


    public class ClockViewHolder extends RecyclerView.ViewHolder {

        public TextClock localClock;
        public TextClock zoneClock;
        public TextView zoneName;
        public TextView offsetText;
        ImageView actionView;

        public ClockViewHolder(View v) {
            super(v);

            localClock = v.findViewById(R.id.local_time_clock);
            zoneName = v.findViewById(R.id.name_txt);
            offsetText = v.findViewById(R.id.offset_txt);
            zoneClock = v.findViewById(R.id.zone_clock);
            actionView = v.findViewById(R.id.zone_delete);

            actionView.setOnClickListener(view -> {
                // NO_POSITION, seen while the layout is changing, is ignored so no stale position
                // is reported.
                int pos = getAbsoluteAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(view, pos);
            });
        }
    }

    public ZoneClockAdapter(ArrayList zones, Context ctx) {
        this.zones = zones;
        context = ctx;
    }

    public void setClickListener(ClockClickListener listener) {
        clickListener = listener;
    }

    @Override
    public ClockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_zone_clock, parent, false);

        return new ClockViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ClockViewHolder clockVH = (ClockViewHolder) vh;

        ZoneItem zoneItem = (ZoneItem) zones.get(position);
        Calendar cal = Calendar.getInstance();
        TimeZone deviceZone = cal.getTimeZone();

        TimeZone rowZone = TimeZone.getTimeZone(zoneItem.getZoneId());

        // Offsets in effect now, so daylight saving time counts only while it applies
        long now = cal.getTimeInMillis();
        int offset = rowZone.getOffset(now) - deviceZone.getOffset(now);

        // Take a row zone at +5:30 and a device at +1:00. The offset is 16,200,000 ms, giving hour
        // 4 and minute 270 % 60 = 30, shown as "4 hr 30 mins ahead". Java division truncates
        // toward zero, so the reverse case gives -4 and -30. The abs calls then show "4 hr 30 mins
        // behind". Zero difference shows "0 hr 0 mins ahead".
        int hour = offset / (1000 * 60 * 60);
        int minute = (offset / (1000 * 60)) % 60;

        int absHour = Math.abs(hour);
        if (offset < 0)
            statusText = "behind";
        else
            statusText = "ahead";

        String rest = Math.abs(minute) + " mins";

        clockVH.zoneName.setText(zoneItem.getZoneId());
        clockVH.offsetText.setText(TextUtils.concat(absHour + " hr " + rest, " ", statusText));

        // Both clocks receive the row's trimmed zone id.
        clockVH.zoneClock.setTimeZone(zoneItem.getZoneId().trim());
        clockVH.localClock.setTimeZone(zoneItem.getZoneId().trim());

    }

    public interface ClockClickListener {
        void onItemClick(View v, int position);
    }
}
