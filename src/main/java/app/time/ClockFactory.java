/*
 * Creates a fresh wall-time or elapsed-since-boot clock on every call.
 */
package app.time;

import com.google.android.datatransport.runtime.time.Clock;

public abstract class ClockFactory {

  static Clock newWallClock() {
    return new WallClock();
  }

  static Clock newUptimeClock() {
    return new UptimeClock();
  }
}
