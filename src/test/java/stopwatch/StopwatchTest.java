/*
 * Drives the stopwatch tool in ToolHost with Robolectric's fake clock and checks that only running
 * time counts.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.Chronometer;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Tools hub STOPWATCH: start, stop keeps the time, reset goes back to zero. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    @Test
    public void startStopReset() {
        ToolHost host = new ToolHost(new StopwatchFragment(), "STOPWATCH");
        Button start = host.view(R.id.stopwatch_start);
        Chronometer time = host.view(R.id.stopwatch_time);
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        // Advances SystemClock.elapsedRealtime by 65 s while the stopwatch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        start.performClick();
        assertEquals("Start", start.getText().toString());
        // These 10 s pass while the stopwatch is stopped and must not be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        start.performClick();
        // Elapsed is now minus base: 65 s gives "01:05", so the stopped 10 s were taken out of the
        // base on restart.
        assertEquals("01:05", DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - time.getBase()) / 1000));
        host.view(R.id.stopwatch_reset).performClick();
        // After reset, base equals now, so elapsed is 0 s.
        assertEquals("00:00", DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - time.getBase()) / 1000));
    }
}
