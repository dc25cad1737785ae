/*
 * Maps playback times to byte positions, and back again, for a stream whose bytes follow a header
 * of dataStart bytes at a fixed bitrate. The constructor derives the data length and duration
 * once. getSeekPoints then converts a requested time to a byte count, rounds it down to a frame
 * boundary, and clamps it to the data. It then converts that position back to a time, so the seek
 * point reports where playback will actually start.
 */
package app.media.seek;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;

public class ConstantBitrateSeekMap implements SeekMap {

  private final long durationUs;
  private final int bitrate;
  private final boolean allowSeeking;
  private final long dataStart;
  private final int frameSize;
  private final long dataSize;
  private final long dataLength;

  // -1 marks an unknown length or frame size.
  public ConstantBitrateSeekMap(long inputLength, long firstFrameOffset, int bitrate, int frameSize,
      boolean allowSeeking) {
    // dataSize keeps the whole input length, header included, while dataLength excludes the
    // header; getSeekPoints compares absolute positions against dataSize.
    this.dataSize = inputLength;
    this.dataStart = firstFrameOffset;
    this.frameSize = frameSize == -1 ? 1 : frameSize;
    this.bitrate = bitrate;
    this.allowSeeking = allowSeeking;
    if (inputLength == -1) {
      dataLength = -1;
      durationUs = -9223372036854775807L;
    } else {
      dataLength = inputLength - firstFrameOffset;
      durationUs = computeDurationUs(inputLength, firstFrameOffset, bitrate);
    }
  }

  @Override
  public boolean isSeekable() {
    // Seekable when the data length is known or unbounded seeking is allowed.
    return dataLength != -1 || allowSeeking;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    // With the length unknown and no unbounded seeking allowed, every request falls back to the
    // first frame at time 0.
    if (dataLength == -1 && !allowSeeking) {
      return new SeekPoints(new SeekPoint(0, dataStart));
    }
    long position = getFrameAlignedPosition(timeUs);
    long timeAtPositionUs = getTimeUsForPosition(position);
    SeekPoint seekPoint = new SeekPoint(timeAtPositionUs, position);
    if (dataLength != -1 && timeAtPositionUs < timeUs && position + frameSize < dataSize) {
      return new SeekPoints(
          seekPoint, new SeekPoint(getTimeUsForPosition(position + frameSize), position + frameSize));
    } else {
      return new SeekPoints(seekPoint);
    }
  }

  public long getTimeUsForPosition(long position) {
    return computeDurationUs(position, dataStart, bitrate);
  }

  private long getFrameAlignedPosition(long timeUs) {
    // 8000000 = microseconds per second * bits per byte
    long position = (timeUs * bitrate) / 8000000L;
    // For example, at 128,000 bps a 2,500,000 µs request gives 40,000 bytes. With 417-byte frames,
    // integer division keeps 95 whole frames, or 39,615 bytes, and dataStart is then added.
    position = (position / frameSize) * frameSize;
    long dataLength = this.dataLength;
    if (dataLength != -1) {
      position = Math.min(position, dataLength - frameSize);
    }
    return Math.max(position, 0) + dataStart;
  }

  private static long computeDurationUs(long inputLength, long firstFrameOffset, int bitrate) {
    // For example, 160,000 data bytes at 128,000 bps give 160,000 × 8,000,000 / 128,000 =
    // 10,000,000 µs; the max keeps a length smaller than the offset from going negative.
    return Math.max(0, inputLength - firstFrameOffset) * 8000000L
        / bitrate;
  }

}
