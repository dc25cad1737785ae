/*
 * Supplies the wall-time clock to dependency injection; getInstance returns one shared provider
 * created on first use by the holder class, while each get builds a fresh clock, checked non-null.
 */
package app.time;

import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WallClockProvider implements Provider<Clock> {

  private static abstract class WallClockHolder {
    private static final WallClockProvider instance = new WallClockProvider();
  }

  public WallClockProvider() {
  }

  public static WallClockProvider getInstance() {
    return WallClockHolder.instance;
  }

  @Override
  public Clock get() {
    return provideWallClock();
  }

  public static Clock provideWallClock() {
    return Preconditions.checkNotNull(ClockFactory.newWallClock());
  }
}
