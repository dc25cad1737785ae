package app.media.seek;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

/** Indexes seek points corresponding to the chunks of a media container. */
public final class ChunkIndex implements SeekMap {

  /** The number of chunks in the index. */
  public final int length;

  /** The size in bytes of each chunk. */
  public final int[] sizes;

  /** The offset of the corresponding chunk in bytes. */
  public final long[] offsets;

  /** The duration of each chunk in microseconds. */
  public final long[] durationsUs;

  /** The start time of each chunk in microseconds. */
  public final long[] timesUs;

  /** The total duration in microseconds. */
  private final long totalDurationUs;

  /**
   * @param sizes The size in bytes of each chunk.
   * @param offsets The offset of the corresponding chunk in bytes.
   * @param durationsUs The duration of each chunk in microseconds.
   * @param timesUs The start time of each chunk in microseconds.
   */
  public ChunkIndex(
      int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
    // The arrays are kept as passed, not copied, and are read in parallel by index. length comes
    // from sizes alone.
    this.sizes = sizes;
    this.offsets = offsets;
    this.durationsUs = durationsUs;
    this.timesUs = timesUs;
    this.length = sizes.length;
    if (length > 0) {
      // The last chunk's start plus its duration, e.g. 9,000,000 + 1,000,000 = 10,000,000 us. With
      // no chunks this is 0.
      totalDurationUs = durationsUs[length - 1] + timesUs[length - 1];
    } else {
      totalDurationUs = 0;
    }
  }

  /**
   * Returns the chunk index for the specified time in microseconds.
   *
   * @param timeUs The time.
   * @return The index of the chunk.
   */
  public int findChunkIndex(long timeUs) {
    return Util.binarySearchFloor(timesUs, timeUs, true, true);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return totalDurationUs;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    int chunkIndex = findChunkIndex(timeUs);
    // With no chunks every array is empty, so this indexing throws.
    SeekPoint seekPoint = new SeekPoint(timesUs[chunkIndex], offsets[chunkIndex]);
    // If the chunk starts before the requested time and another chunk follows, the next chunk's
    // start is offered too.
    if (seekPoint.timeUs < timeUs && chunkIndex != length - 1) {
      SeekPoint nextSeekPoint = new SeekPoint(timesUs[chunkIndex + 1], offsets[chunkIndex + 1]);
      return new SeekPoints(seekPoint, nextSeekPoint);
    } else {
      return new SeekPoints(seekPoint);
    }
  }

  @Override
  public String toString() {
    return "ChunkIndex("
        + "length="
        + length
        + ", sizes="
        + Arrays.toString(sizes)
        + ", offsets="
        + Arrays.toString(offsets)
        + ", timeUs="
        + Arrays.toString(timesUs)
        + ", durationsUs="
        + Arrays.toString(durationsUs)
        + ")";
  }
}
