/*
 * A Glide resource whose content is the wrapped File itself.
 */
package app.image.file;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource {

    public FileResource(File file) {
        super(file);
    }
}
