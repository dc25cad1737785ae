/*
 * Polls the length of a partly downloaded video file and tells the listener once enough data has
 * arrived. checkProgress takes the bytes gained since startOffset as a fraction of the expected
 * size and compares it with threshold. If the file is complete or the fraction exceeds threshold,
 * it resets the offset and calls onFinished. Otherwise it schedules another check after
 * CHECK_INTERVAL on the dispatcher. captureStartOffset should come before checkProgress, so that
 * growth is measured from the length already on disk.
 */
package app.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoDownloadMonitor(
    videoAsset: VideoAsset,
    private val listener: Listener,
    private var threshold: Float = 0.01f,
    tempHelper: TempFileDownloadHelper = TempFileDownloadHelper(),
    fileCache: FileCache?,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    randomAccessFileFactory: (VideoAsset, TempFileDownloadHelper, FileCache?) -> RandomAccessFileWrapper? = ::createRandomAccessFile
) {
    private var job: Job? = null
    private val randomAccessFile by lazy { randomAccessFileFactory(videoAsset, tempHelper, fileCache) }
    var startOffset = 0L
    private var fileSize = videoAsset.fileSize()

    interface Listener {
        fun onFinished()
    }

    private fun getFile(): RandomAccessFileWrapper? = randomAccessFile

    fun captureStartOffset() {
        // Only the first capture counts; later calls keep the offset until resetAndNotify sets it
        // back to zero.
        if (startOffset == 0L)
            startOffset = getFile()?.getLength() ?: 0L
    }

    fun updateThreshold(playtimeMs: Int) {
        // Only calculate if we have valid data (positive values)
        if (fileSize > 0 && playtimeMs > 0) {
            val mb = fileSize / 1E06F
            val downloadTimeMinutes = playtimeMs / 60000F
            // For example, a 10,000,000-byte file and 60000 ms of playtime give
            // 10/1000/(1*0.0075)/80 ≈ 0.0167, so about 1.7% of the file must arrive.
            threshold = mb / 1000F / (downloadTimeMinutes * LOW_BITRATE) / (mb * 8)
        }
    }

    fun checkProgress() {
        val currentSize = getFile()?.getLength() ?: 0L
        if (currentSize == fileSize) {
            resetAndNotify()
        } else {
            val percent = ((currentSize - startOffset) / fileSize.toFloat())
            if (percent > threshold) {
                resetAndNotify()
            } else {
                scheduleCheck()
            }
        }
    }

    private fun resetAndNotify() {
        startOffset = 0L
        cancelJob()
        listener.onFinished()
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    private fun scheduleCheck() {
        job?.cancel()
        // Each check cancels any pending job before launching a new one, so checks do not pile up.
        job = CoroutineScope(coroutineDispatcher).launch {
            delay(CHECK_INTERVAL)
            checkProgress()
        }
    }

    companion object {
        private const val CHECK_INTERVAL = 1500L
        private const val LOW_BITRATE = 0.0075F
    }
}
