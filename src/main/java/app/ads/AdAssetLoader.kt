/*
 * Downloads an ad unit's assets and, once the download reports back, prepares the unit for
 * display. loadAd passes a result callback, wrapped by the service locator, to downloadAssets. On
 * success that callback calls prepareAdUnit, and on failure it uses FAILURE. Either result then
 * goes to assetDownloadedCallback.
 */
package app.ads

import app.mediation.AdConfig
import java.util.concurrent.atomic.AtomicInteger

class AdAssetLoader(
    private val downloader: AssetDownloader,
    private val timeSource: TimeSource,
    private val videoRepository: VideoRepository,
    private var adType: AdType,
    private val mediation: AdConfig?
) : AdLoader3 {
    override fun loadAd(
        appRequest: AdRequest2,
        adTypeTraitsName: String,
        assetDownloadedCallback: AssetDownloadedCallback,
        adUnitLoaderCallback: AdUnitLoaderCallback
    ) {
        // A request with no ad unit returns here without calling either callback.
        val adUnit = appRequest.getAdUnit() ?: return
        val listener = ResultCallback { success ->
            val state = when {
                success -> prepareAdUnit(appRequest, adUnit, adUnitLoaderCallback)
                else -> AssetLoadResult.FAILURE
            }
            assetDownloadedCallback.onAssetDownloaded(appRequest, state)
        }

        downloader.prepare()
        var cacheCheckResult = AtomicInteger()

        var callbackWithTimeout = ServiceLocator.getInstance().wrap(listener)
        downloader.downloadAssets(DownloadPriority.NORMAL, adUnit.getAssets(), cacheCheckResult, callbackWithTimeout, adTypeTraitsName)
    }

    fun prepareAdUnit(
        appRequest: AdRequest2,
        adUnit: AdUnit,
        adUnitLoaderCallback: AdUnitLoaderCallback
    ): AssetLoadResult {
        adUnitLoaderCallback.updateState(appRequest, RequestHandler.State.FINISH_SUCCESS)

        // Units that need no cached video are ready to show at once. Others return SUCCESS, even
        // when their video file is already stored.
        if (!adUnit.shouldCacheVideo()) {
            return AssetLoadResult.READY_TO_SHOW
        }

        // Start the video download only when the file is not stored yet
        val videoFilePath = adUnit.getVideoFilename()
        if (!videoRepository.isFileDownloaded(videoFilePath)) {
            videoRepository.downloadVideoFile(adUnit.getVideoUrl(), videoFilePath, false, null)
        }
        return AssetLoadResult.SUCCESS
    }
}
