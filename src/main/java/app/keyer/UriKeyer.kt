package app.keyer

import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri
import coil.request.Options
import coil.key.Keyer

/**
 * A [Keyer] that converts [Uri]s into cache keys.
 *
 * Note: Also handles [Uri]s with the scheme 'android.resource'.
 */
class UriKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: Options): String {
        return buildKey(data, options)
    }

    /**
     * Return a string that uniquely identifies [Uri].
     * Resource URIs also carry the current night mode, so day and night variants are cached apart.
     */
    fun buildKey(uri: Uri, options: Options): String {
        // Any other scheme keys on the full URI string, so URIs differing only in query or
        // fragment get separate entries.
        return if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$uri-${options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        } else {
            uri.toString()
        }
    }
}
