package io.ktor.client.utils

import java.util.concurrent.CancellationException

/**
 * Unwraps completion exception ([CancellationException]) into its raw cause (if present).
 */
public fun Throwable.unwrapCancellationException(): Throwable {
    var exception = this
    while (exception is CancellationException) {
        when (val original = exception) {
            // A cancellation exception that is its own cause would loop forever, so the receiver
            // is returned instead.
            original.cause -> return this
            else -> exception = original.cause ?: return this
        }
    }

    return exception
}
