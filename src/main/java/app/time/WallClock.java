package app.time;

public class WallClock implements ClockSource {

  @Override
  public long getTime() {
    // Milliseconds since the Unix epoch; can jump when the device clock is changed.
    return System.currentTimeMillis();
  }
}
