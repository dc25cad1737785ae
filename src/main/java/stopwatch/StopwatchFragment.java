/*
 * Runs a Chronometer from one button that toggles start and stop and another that resets it. The
 * running flag and pausedAt carry the state between clicks, so a stop followed by a start
 * continues from the time already shown.
 */
package stopwatch;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

/**
 * Tools STOPWATCH: start/stop keeps the elapsed time across pauses; reset sets it back to zero.
 */
public class StopwatchFragment extends Fragment {
    Chronometer timeView;
    Button startButton;
    boolean running;
    long pausedAt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stopwatch, container, false);
        timeView = rootView.findViewById(R.id.stopwatch_time);
        startButton = rootView.findViewById(R.id.stopwatch_start);
        startButton.setOnClickListener(v -> {
            if (running) {
                timeView.stop();
                // Stores the elapsed milliseconds at the moment of stopping.
                pausedAt = SystemClock.elapsedRealtime() - timeView.getBase();
                startButton.setText(R.string.stopwatch_start);
            } else {
                // Moves the base back by the stored time: with 5000 ms stored and the clock at
                // 100000, the base becomes 95000 and the display resumes at five seconds.
                timeView.setBase(SystemClock.elapsedRealtime() - pausedAt);
                timeView.start();
                startButton.setText(R.string.stopwatch_stop);
            }
            running = !running;
        });
        rootView.findViewById(R.id.stopwatch_reset).setOnClickListener(v -> {
            pausedAt = 0;
            timeView.setBase(SystemClock.elapsedRealtime());
        });
        return rootView;
    }
}
