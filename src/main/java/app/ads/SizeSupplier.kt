package app.ads

/**
 * A lambda that returns the current value of the download manager's size counter.
 */
internal class SizeSupplier(
    private val downloadManager: DownloadManager
) : () -> Long {
    /**
     * The counter is read afresh on every call, and nothing is cached here.
     */
    override operator fun invoke(): Long = downloadManager.sizeCounter.get()
}
