package app.time;

import app.inject.Checks;
import app.inject.ValueProvider;

public final class WallClockProvider implements ValueProvider<ClockSource> {

  /**
   * The holder class delays creating the shared provider until getInstance is first called, and
   * the JVM makes that creation thread-safe.
   */
  private static abstract class WallClockHolder {
    private static final WallClockProvider instance = new WallClockProvider();
  }

  public WallClockProvider() {
  }

  public static WallClockProvider getInstance() {
    return WallClockHolder.instance;
  }

  @Override
  public ClockSource get() {
    return provideWallClock();
  }

  public static ClockSource provideWallClock() {
    return Checks.checkNotNull(ClockFactory.newWallClock());
  }
}
