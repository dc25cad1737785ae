package app.image.file;

import app.image.resource.ValueResource;

import java.io.File;

/**
 * A Resource whose value is the File itself, held through ValueResource.
 */
public class FileResource extends ValueResource {

    public FileResource(File file) {
        super(file);
    }
}
