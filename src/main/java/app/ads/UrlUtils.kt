package app.ads

import android.net.Uri

object UrlUtils {
    /**
     * Ids matching no known network map to UNKNOWN.
     */
    fun fromId(id: Int): AdNetworkType = AdNetworkType.all.find { it.id == id } ?: AdNetworkType.UNKNOWN

    // Joins the URL's path segments with "_", assuming https when no scheme is given.
    fun toPathKey(url: String): String {
        val fixedUrl = when {
            !url.startsWith("https://") && !url.startsWith("http://") -> "https://$url"
            else -> url
        }

        // Empty input returns "" without parsing; "example.com/a/b" becomes "a_b".
        if (url.isNotEmpty()) {
            val uri = Uri.parse(fixedUrl) ?: return ""

            return uri.pathSegments.joinToString("_")
        } else {
            return ""
        }
    }
}
