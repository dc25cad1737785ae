/*
 * Adds to the byte-reading contract a method mapping one Segment to another.
 */
package segment.ops;

import kotlinx.io.Segment;

public interface SegmentTransform extends SegmentByteReader {
    Segment transform(Segment segment);
}
