/*
 * Supplies the elapsed-since-boot clock to dependency injection. getInstance returns one shared
 * provider, created by the nested holder class on first use, while each get call builds a new
 * clock through the factory, checked non-null.
 */
package app.time;

import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UptimeClockProvider implements Provider<Clock> {

  private static abstract class UptimeClockHolder {
    private static final UptimeClockProvider instance = new UptimeClockProvider();
  }

  public UptimeClockProvider() {
  }

  public static UptimeClockProvider getInstance() {
    return UptimeClockHolder.instance;
  }

  @Override
  public Clock get() {
    return provideUptimeClock();
  }

  public static Clock provideUptimeClock() {
    return Preconditions.checkNotNull(ClockFactory.newUptimeClock());
  }
}
