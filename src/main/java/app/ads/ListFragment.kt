/*
 * Process-wide singleton that forwards every shown property and the initialize and start calls to
 * one shared SdkImpl instance, so all callers see the same component state.
 */
package app.ads

import android.content.Context

object ListFragment : SdkComponents {
    /**
     * Created once, when the object is first used; each getter below reads from it on every
     * access, so it returns impl's current value.
     */
    internal val impl = SdkImpl()

    // Expose components
    override val eventTracker get() = impl.eventTracker
    override val sessionStore get() = impl.sessionStore
    override val deviceInfo get() = impl.deviceInfo
    override val networkState get() = impl.networkState

    val sdkVersion get() = impl.sdkVersion
    val sdkBuild get() = impl.sdkBuild
    val preferences get() = impl.preferences
    val config get() = impl.config
    val enabled get() = impl.enabled
    val logger get() = impl.logger
    val settings get() = impl.settings
    val networking get() = impl.networking
    val reporter get() = impl.reporter

    val initialized get() = impl.initialized

    fun initialize(context: Context) = impl.initialize(context)
    fun start(appId: String, appSignature: String) = impl.start(appId, appSignature)

}
