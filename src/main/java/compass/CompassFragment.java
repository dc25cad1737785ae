/*
 * Shows the compass view and refreshes a text with its rounded heading every 250 ms. A
 * self-reposting runnable does the refreshing; it starts when the view is created and is removed
 * before the view is destroyed, so it never touches a gone view.
 */
package compass;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.compass.CompassView2;

/**
 * Tools COMPASS: the compass dial and the level, with the heading in degrees under the dial.
 */
public class CompassFragment extends Fragment {
    CompassView2 compassView;
    TextView headingText;
    private final Handler handler = new Handler();
    private final Runnable showHeading = new Runnable() {
        @Override
        public void run() {
            // Rounds to whole degrees, so 269.6 shows as "270°". The runnable reposts itself,
            // which keeps the loop running until it is removed.
            headingText.setText(Math.round(compassView.getSensorValue().heading) + "°");
            handler.postDelayed(this, 250);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compass, container, false);
        compassView = rootView.findViewById(R.id.compass_view);
        headingText = rootView.findViewById(R.id.compass_heading);
        handler.post(showHeading);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(showHeading);
        super.onDestroyView();
    }
}
