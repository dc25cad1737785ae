package app.net

import java.net.ConnectException

/**
 * ConnectException takes no cause argument, so the cause is exposed by overriding cause.
 */
class WrappedConnectException(
    message: String,
    // keep reference to original cause (nullable)
    private val originalCause: Throwable?
) : ConnectException(message) {
    // reported as this exception's cause
    override val cause: Throwable?
        get() = originalCause
}
