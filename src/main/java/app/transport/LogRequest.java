/*
 * Immutable request that groups a list of LogEventDropped entries with RangeBounds, ClientInfo and
 * a log source string, and turns itself into bytes through ProtoEncoderDoNotUse. Callers chain the
 * builder's setters and addEvent in any order and then call build. Bounds and client info stay
 * null, and the source stays an empty string, unless they are set.
 */
package app.transport;

import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogRequest {

  private static final LogRequest DEFAULT_INSTANCE = newBuilder().build();
  private final RangeBounds bounds;
  private final List events;
  private final ClientInfo clientInfo;
  private final String logSource;

  LogRequest(RangeBounds bounds, List events, ClientInfo clientInfo, String logSource) {
    this.bounds = bounds;
    this.events = events;
    this.clientInfo = clientInfo;
    this.logSource = logSource;
  }

  public static LogRequestBuilder newBuilder() {
    return new LogRequestBuilder();
  }

  public String getLogSource() {
      return logSource;
  }

  public ClientInfo getClientInfo() {
      return clientInfo;
  }

  /**
   * A list that comes from build rejects changes with UnsupportedOperationException. A list passed
   * directly to the package-private constructor is returned exactly as given.
   */
  public List getEvents() {
    return events;
  }

  public RangeBounds getBounds() {
    return bounds;
  }

  /**
   * Encoding is delegated entirely to ProtoEncoderDoNotUse.encode, which receives this whole
   * request.
   */
  public byte[] toByteArray() {
    return ProtoEncoderDoNotUse.encode(this);
  }

  public static final class LogRequestBuilder {
    private RangeBounds bounds = null;
    private List events = new ArrayList();
    private ClientInfo clientInfo = null;
    private String logSource = "";

    LogRequestBuilder() {}

    /**
     * Events keep insertion order, and the same event added twice appears twice.
     */
    public LogRequestBuilder addEvent(LogEventDropped event) {
      this.events.add(event);
      return this;
    }

    public LogRequestBuilder setLogSource(String logSource) {
      this.logSource = logSource;
      return this;
    }

    public LogRequestBuilder setClientInfo(ClientInfo clientInfo) {
      this.clientInfo = clientInfo;
      return this;
    }

    public LogRequestBuilder setBounds(RangeBounds bounds) {
      this.bounds = bounds;
      return this;
    }

    public LogRequest build() {
      // The list is an unmodifiable copy of the builder's own list. Events added later
      // through the same builder do not appear in requests already built.
      return new LogRequest(bounds, Collections.unmodifiableList(new ArrayList(events)), clientInfo, logSource);
    }
  }
}
