/*
 * Wraps a RandomAccessFile: its descriptor is captured once at construction, and its length is
 * re-read on each access.
 */
package app.ads

import java.io.FileDescriptor
import java.io.RandomAccessFile

internal class RandomAccessFileWrapper(private val randomAccessFile: RandomAccessFile) {
    val fileDescriptor: FileDescriptor = randomAccessFile.fd

    fun close() {
        randomAccessFile.close()
    }

    val length: Long
        get() = randomAccessFile.length()
}
