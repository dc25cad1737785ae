package app.ads

import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.flow.Flow

/**
 * fetch supplies a default through fetchWithTimeout, so implementers provide fetchFlow and
 * fetchWithTimeout.
 */
internal interface MediaUrlFetcher {
    /**
     * Fetches the URL as a Flow.
     */
    fun fetchFlow(url: URL): Flow<DownloadEvent>

    /**
     * One-shot convenience: fetches the URL with a timeout of -1.
     */
    @Throws(MalformedURLException::class)
    suspend fun fetch(url: URL): Result<String> = fetchWithTimeout(url, -1L)

    /**
     * One-shot convenience with timeout.
     *
     * @param url The URL to fetch
     * @param timeoutMillis Timeout in milliseconds; [fetch] passes -1.
     */
    @Throws(MalformedURLException::class)
    suspend fun fetchWithTimeout(
        url: URL,
        timeoutMillis: Long,
    ): Result<String>
}
