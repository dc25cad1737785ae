/*
 * Invoking this deletes the wrapped file, returning whether File.delete succeeded.
 */
package app.ads

import java.io.File

internal class DeleteFileTaskF(
    private val file: File,
) {
    operator fun invoke(): Boolean = file.delete()
}
