/*
 * Gathers the collaborators for an ExoPlayer download setup into one data class, with constructor
 * defaults that supply the production pieces and let any piece be replaced by another lambda or
 * instance. Most parameters are factory functions rather than built objects, so nothing is created
 * until a consumer calls them with the context, file cache, database provider or listener.
 */
package app.ads

import android.content.Context
import app.database.DatabaseProvider
import Ba.DownloadCache
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * A default instance reads the context and videoCachePolicy from SdkFacade.instance when it is
 * constructed. The cache factory lambda reorders its arguments and passes the database provider
 * before the policy to createCache.
 */
internal data class ExoPlayerDownloadManagerDependencies(
    val context: Context = SdkFacade.instance.networkState.getContext().applicationContext,
    val videoCachePolicy: VideoCachePolicy = SdkFacade.instance.eventTracker.getVideoCachePolicy(),
    val fileCachingFactory: (Context) -> FileCaching = { c -> FileCaching(c) },
    val cacheFactory: (
        FileCache, VideoCachePolicy, DatabaseProvider, DownloadCache
    ) -> Cache = { fc, vcp, dp, c ->
        createCache(fc, dp, vcp, c)
    },
    val cacheDataSourceFactoryFactory: (
        Cache, HttpDataSource.Factory
    ) -> CacheDataSource.Factory = ::cacheDataSourceFactory,
    val httpDataSourceFactory: DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory(),
    val downloadManagerFactory: (
        Context, DatabaseProvider, Cache, HttpDataSource.Factory, DownloadManager.Listener
    ) -> DownloadManager = { c, dp, ca, hf, l -> createDownloadManager(c, dp, ca, hf, l) },
    val databaseProviderFactory: (Context) -> DatabaseProvider = (::databaseProvider),
    val setCookieHandler: () -> Unit = (::setCookieHandler),
    val fakePrecacheFilesManagerFactory: (FileCache) -> DownloadFileManager = { fc ->
        DownloadFileManager(fc)
    }
) {
}
