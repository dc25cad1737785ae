/*
 * Immutable start and end times in milliseconds, created through a builder where both default to
 * 0. build stores the values unchanged, so an end earlier than the start is accepted.
 */
package app.transport;

public final class TimeWindow {

  private static final TimeWindow DEFAULT_INSTANCE = newBuilder().build();
  private final long startMillis;
  private final long endMillis;

  TimeWindow(long startMillis, long endMillis) {
    this.startMillis = startMillis;
    this.endMillis = endMillis;
  }

  public static TimeWindowBuilder newBuilder() {
    return new TimeWindowBuilder();
  }

  public long getStartMillis() {
      return startMillis;
  }

  public long getEndMillis() {
      return endMillis;
  }

  public static final class TimeWindowBuilder {
    private long startMillis = 0;
    private long endMillis = 0;

    TimeWindowBuilder() {}

    public TimeWindowBuilder setStartMillis(long startMillis) {
      this.startMillis = startMillis;
      return this;
    }

    public TimeWindowBuilder setEndMillis(long endMillis) {
      this.endMillis = endMillis;
      return this;
    }

    /**
     * Each call returns a new instance, so one builder can produce several windows that differ
     * only in the values set between calls.
     */
    public TimeWindow build() {
      return new TimeWindow(startMillis, endMillis);
    }
  }
}
