package app.time;

import android.os.SystemClock;

public class UptimeClock implements ClockSource {

  @Override
  public long getTime() {
    // Milliseconds since boot, including deep sleep; not affected by changes to the wall clock.
    return SystemClock.elapsedRealtime();
  }

}
