/*
 * Holds a status code and a raw response body. Equality, hashing and text are based on the array's
 * contents, because the data class defaults would compare the ByteArray by reference.
 */
package app.ads

import java.util.Arrays

data class ServerResponse(
    val statusCode: Int,
    val data: ByteArray
) {
    /**
     * Any 2xx code counts as success; for example, 204 passes and 304 fails.
     */
    val isSuccessful: Boolean get() = statusCode in 200..299

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerResponse) return false

        if (statusCode != other.statusCode) return false
        // The payload arrays are compared by content
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = statusCode
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String =
        "CBNetworkServerResponse(statusCode=$statusCode, data=${Arrays.toString(data)})"
}
