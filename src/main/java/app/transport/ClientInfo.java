/*
 * Immutable holder for an optional TimeWindow, created only through its builder. The window stays
 * null unless setTimeWindow is called before build.
 */
package app.transport;

public final class ClientInfo {

  private static final ClientInfo DEFAULT_INSTANCE = newBuilder().build();
  private final TimeWindow timeWindow;

  ClientInfo(TimeWindow timeWindow) {
    this.timeWindow = timeWindow;
  }

  public static ClientInfoBuilder newBuilder() {
    return new ClientInfoBuilder();
  }


  public TimeWindow getTimeWindow() {
    return timeWindow;
  }

  public static final class ClientInfoBuilder {
    private TimeWindow timeWindow = null;

    ClientInfoBuilder() {}

    public ClientInfoBuilder setTimeWindow(TimeWindow timeWindow) {
      this.timeWindow = timeWindow;
      return this;
    }

    public ClientInfo build() {
      return new ClientInfo(timeWindow);
    }
  }
}
