package app.image.file;

import app.image.decode.DecodeOptions;
import app.image.decode.Decoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * Decode File to Resource
 *
 */
public class FileDecoder implements Decoder {
    public Resource decodeFile(File source, int width, int height, DecodeOptions options) {
        // Wraps the file as it is; width, height and options are ignored, and nothing is read.
        return new FileResource(source);
    }

    public boolean canHandleFile(File source, DecodeOptions options) {
        return true;
    }

    @Override
    public Resource decode(Object source, int width, int height, DecodeOptions options) {
        // The cast throws ClassCastException unless source is a File.
        return decodeFile((File) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, DecodeOptions options) {
        return canHandleFile((File) source, options);
    }
}
