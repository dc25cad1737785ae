package app.ads

import java.io.File

/**
 * Deletes the given file and reports whether it succeeded.
 */
internal class DeleteFileTaskJ(private val file: File) {
    /**
     * A missing file yields false, and a directory is removed only when empty.
     */
    operator fun invoke(): Boolean = file.delete()
}
