/*
 * Declares writing one, two, three or four bytes into a kotlinx.io Segment, with an offset
 * argument, one method per count.
 */
package segment.ops;

import kotlinx.io.Segment;

public interface SegmentByteWriter {
    void writeBytes2(Segment segment, int offset, byte b0, byte b1);

    void writeBytes3(Segment segment, int offset, byte b0, byte b1, byte b2);

    void writeByte(Segment segment, int offset, byte b0);

    void writeBytes4(Segment segment, int offset, byte b0, byte b1, byte b2, byte b3);
}
