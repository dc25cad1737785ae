/*
 * Error type carrying a message and an integer code that defaults to 100.
 */
package app.ads

class CodedError(
    message: String,
    errorCode: Int? = 100
) : BaseError(message, errorCode)
