package app.time;

/**
 * Only code in app.time can create clocks, since both factory methods are package-private.
 */
public abstract class ClockFactory {

  static ClockSource newWallClock() {
    return new WallClock();
  }

  static ClockSource newUptimeClock() {
    return new UptimeClock();
  }
}
