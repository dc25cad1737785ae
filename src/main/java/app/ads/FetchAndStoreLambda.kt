/*
 * Performs one download by calling prepare on the manager first, then returning fetchAndStore's
 * Result for the URL, timeout and callback given at construction.
 */
package app.ads

import java.io.File
import java.net.URL

/**
 * Lambda-based fetch-and-store operation.
 */
internal class FetchAndStoreLambda(
    private val downloadManager: DownloadManager,
    private val url: URL,
    private val timeoutMillis: Long,
    private val callback: DownloadManager.DownloadCallback,
) {
    suspend operator fun invoke(): Result<File> {
        downloadManager.prepare()
        return downloadManager.fetchAndStore(url, timeoutMillis, callback)
    }
}
