/*
 * Declares reading one byte from a kotlinx.io Segment at an offset.
 */
package segment.ops;

import kotlinx.io.Segment;

public interface SegmentByteReader {
    byte getByte(Segment segment, int offset);
}
