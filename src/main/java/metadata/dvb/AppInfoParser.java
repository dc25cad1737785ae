/*
 * Decodes a binary section into Metadata holding one AppInfoTable per application entry. Each
 * table pairs the entry's control code with a URL joined from a base read in tag 2 descriptors and
 * a path read in tag 21 descriptors. Entries lacking either part are dropped, and null is returned
 * when the first-byte check fails or no entry qualifies.
 */
package metadata.dvb;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;

public final class AppInfoParser extends SimpleMetadataDecoder {
    @Override
    protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer byteBuffer) {
        // Only sections whose first byte is 116 are parsed
        if (byteBuffer.get() != 116) {
            return null;
        }
        // The bit array wraps the backing array from index 0, so the first byte is read again and
        // passed by the parser's opening 12 skipped bits.
        return parseAppInfo(new ParsableBitArray(byteBuffer.array(), byteBuffer.limit()));
    }

    private static Metadata parseAppInfo(ParsableBitArray bitArray) {
        bitArray.skipBits(12);
        int sectionLength = bitArray.readBits(12);
        // The loop bound is 4 below sectionLength past the byte position, so sectionLength 100
        // gives that position + 96.
        int sectionEnd = (bitArray.getBytePosition() + sectionLength) - 4;
        bitArray.skipBits(44);
        bitArray.skipBytes(bitArray.readBits(12));
        bitArray.skipBits(16);
        ArrayList<AppInfoTable> tables = new ArrayList<>();
        // Each pass reads one entry: 48 bits skipped, an 8-bit control code, 4 bits skipped, then
        // a 12-bit length of its descriptor loop.
        while (bitArray.getBytePosition() < sectionEnd) {
            bitArray.skipBits(48);
            int controlCode = bitArray.readBits(8);
            bitArray.skipBits(4);
            int descriptorsLength = bitArray.readBits(12);
            // At byte 20 with length 10, the descriptor loop stops before byte 30.
            int descriptorsEnd = bitArray.getBytePosition() + descriptorsLength;
            String urlBase = null;
            String urlPath = null;
            while (bitArray.getBytePosition() < descriptorsEnd) {
                int descriptorTag = bitArray.readBits(8);
                int descriptorLength = bitArray.readBits(8);
                int descriptorEnd = bitArray.getBytePosition() + descriptorLength;
                if (descriptorTag == 2) {
                    int protocolId = bitArray.readBits(16);
                    bitArray.skipBits(8);
                    if (protocolId == 3) {
                        // Each pass reads a length-prefixed base, then skips its length-prefixed
                        // extensions; a later base overwrites an earlier one.
                        while (bitArray.getBytePosition() < descriptorEnd) {
                            urlBase = bitArray.readBytesAsString(bitArray.readBits(8), Charsets.US_ASCII);
                            int extensionCount = bitArray.readBits(8);
                            for (int i = 0; i < extensionCount; i++) {
                                bitArray.skipBytes(bitArray.readBits(8));
                            }
                        }
                    }
                } else if (descriptorTag == 21) {
                    urlPath = bitArray.readBytesAsString(descriptorLength, Charsets.US_ASCII);
                }
                // Jumping to the descriptor's end, in bits, skips any unread bytes whatever the
                // tag; the outer setPosition does the same per entry.
                bitArray.setPosition(descriptorEnd * 8);
            }
            bitArray.setPosition(descriptorsEnd * 8);
            if (!(urlBase == null || urlPath == null)) {
                // A base ab/ and a path c give ab/c.
                tables.add(new AppInfoTable(controlCode, urlBase + urlPath));
            }
        }
        if (!tables.isEmpty()) {
            return new Metadata(tables);
        }
        return null;
    }
}
