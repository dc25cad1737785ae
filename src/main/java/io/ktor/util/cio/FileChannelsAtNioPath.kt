/*
 * Checks that the inclusive range from start to endInclusive lies within fileLength, then opens a
 * byte channel on path and passes it, the receiver and the range to writeToScope.
 */
package io.ktor.util.cio

import io.ktor.utils.io.F_2
import java.nio.file.Files
import java.nio.file.Path

internal suspend fun F_2.writeFileRange(
    path: Path,
    start: Long,
    endInclusive: Long,
    fileLength: Long
) {
    require(start >= 0) { "start position shouldn't be negative but it is $start" }
    // With fileLength 10, endInclusive may be at most 9.
    require(endInclusive <= fileLength - 1) {
        "endInclusive points to the position out of the file: file size = $fileLength, endInclusive = $endInclusive"
    }

    Files.newByteChannel(path).use { fileChannel ->
        fileChannel.writeToScope(this@writeFileRange, start, endInclusive)
    }
}
