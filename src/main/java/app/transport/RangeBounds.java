/*
 * Immutable pair of long bounds created through a builder. Both bounds default to 0, and build
 * stores them as given without checking that lower is at most upper.
 */
package app.transport;

public final class RangeBounds {

  private static final RangeBounds DEFAULT_INSTANCE = newBuilder().build();
  private final long lower;
  private final long upper;

  RangeBounds(long lower, long upper) {
    this.lower = lower;
    this.upper = upper;
  }

  public static RangeBoundsBuilder newBuilder() {
    return new RangeBoundsBuilder();
  }

  public long getUpper() {
    return upper;
  }

  public long getLower() {
    return lower;
  }

  public static final class RangeBoundsBuilder {
    private long lower = 0;
    private long upper = 0;

    RangeBoundsBuilder() {}

    /**
     * Each setter returns the builder so calls can be chained, as in
     * newBuilder().setLower(5).setUpper(10).build().
     */
    public RangeBoundsBuilder setUpper(long upper) {
      this.upper = upper;
      return this;
    }

    public RangeBoundsBuilder setLower(long lower) {
      this.lower = lower;
      return this;
    }

    public RangeBounds build() {
      return new RangeBounds(lower, upper);
    }
  }
}
