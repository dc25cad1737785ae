/*
 * Reports milliseconds since boot, including deep sleep, via SystemClock.elapsedRealtime.
 */
package app.time;

import com.google.android.datatransport.runtime.time.Clock;

import android.os.SystemClock;

public class UptimeClock implements Clock {

  @Override
  public long getTime() {
    return SystemClock.elapsedRealtime();
  }

}
