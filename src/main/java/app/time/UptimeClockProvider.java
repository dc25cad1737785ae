package app.time;

import app.inject.Checks;
import app.inject.ValueProvider;

public final class UptimeClockProvider implements ValueProvider<ClockSource> {

  /**
   * The holder class delays creating the shared provider until getInstance is first called, and
   * the JVM makes that creation thread-safe.
   */
  private static abstract class UptimeClockHolder {
    private static final UptimeClockProvider instance = new UptimeClockProvider();
  }

  public UptimeClockProvider() {
  }

  public static UptimeClockProvider getInstance() {
    return UptimeClockHolder.instance;
  }

  @Override
  public ClockSource get() {
    return provideUptimeClock();
  }

  public static ClockSource provideUptimeClock() {
    return Checks.checkNotNull(ClockFactory.newUptimeClock());
  }
}
