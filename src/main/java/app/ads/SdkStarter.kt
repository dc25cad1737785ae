/*
 * Runs SDK startup off the calling thread. On the background executor, it first attempts
 * identification, then sets up the SDK context, and then passes the app credentials and callbacks
 * to SdkInitializer. start returns immediately, and an identification failure does not stop the
 * later steps.
 */
package app.ads

import listeners.StartListener
import callbacks.CompletionCallback
import android.content.Context
import java.util.concurrent.ScheduledExecutorService

class SdkStarter(
    private val context: Context,
    private val backgroundExecutor: ScheduledExecutorService,
    private val sdkInitializer: SdkInitializer,
    private val tokenGenerator: TokenGenerator,
    private val identity: Identity
) {
    fun start(
        appId: String,
        appSignature: String,
        onStarted: StartListener,
        completionCallback: CompletionCallback? = null
    ) {
        // All three steps run in order inside one executor task, so context setup always follows
        // the identity attempt.
        backgroundExecutor.execute {
            startIdentity()
            SdkContextSetup.setupSdkContext(context)
            sdkInitializer.start(
                appId = appId,
                appSignature = appSignature,
                onStarted = onStarted,
                completionCallback = completionCallback
            )
        }
    }

    /**
     * Waits IDENTITY_DELAY before identifying. Any Exception, including an interrupted sleep, is
     * only logged, so context setup and initialization still run.
     */
    private fun startIdentity() {
        try {
            Thread.sleep(IDENTITY_DELAY)
            identity.identify()
        } catch (error: Exception) {
            Log2.e("startIdentity error $error")
        }
    }

    companion object {
        private const val IDENTITY_DELAY = 100L // milliseconds
    }
}
