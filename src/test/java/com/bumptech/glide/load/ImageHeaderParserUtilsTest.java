package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * The project's copy of ImageHeaderParserUtils takes the place of Glide's own class, so Glide's
 * decoders reach it through the library's member names: an image header is still recognised.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {

    private static final byte[] PNG_HEADER = {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    @Test
    public void glideParsersReadThePngHeaderThroughTheCopy() throws Exception {
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();

        assertEquals(ImageHeaderParser.ImageType.PNG,
                ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(PNG_HEADER), pool));
        ByteBuffer buffer = ByteBuffer.wrap(PNG_HEADER);
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, buffer));
        // The buffer is rewound for the next reader, and a PNG carries no EXIF orientation.
        assertEquals(0, buffer.position());
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(PNG_HEADER), pool));
    }
}
