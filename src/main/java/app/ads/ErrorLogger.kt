/*
 * Coroutine exception handler that logs any uncaught failure at debug level with a fixed message,
 * under a context key the caller supplies.
 */
package app.ads

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ErrorLogger(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        Logger.d("Unexpected error when scheduling mraid recurring task.", exception)
    }
}
