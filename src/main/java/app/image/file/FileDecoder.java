/*
 * A Glide resource decoder that wraps a File source unchanged in a FileResource, ignoring width,
 * height and options. It reports that it can handle every source. The untyped decode and handles
 * methods cast the source to File and pass it to the typed helpers, so a source that is not a File
 * throws a ClassCastException.
 */
package app.image.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * Decode File to Resource
 *
 */
public class FileDecoder implements ResourceDecoder {
    public Resource decodeFile(File source, int width, int height, Options options) {
        return new FileResource(source);
    }

    public boolean canHandleFile(File source, Options options) {
        return true;
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        return decodeFile((File) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) {
        return canHandleFile((File) source, options);
    }
}
