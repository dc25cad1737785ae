/*
 * Parses an optional install-button model from a JSON object, replacing missing or JSON-null
 * fields with defaults.
 */
package app.ads

import java.net.URL
import org.json.JSONObject

data class AppInstallButton(
    val iconUrl: URL?,
    val title: String,
    val buttonText: String,
) {
    companion object {

        // JSONObject.optString yields the literal "null" for JSON nulls, so it is treated as missing.
        fun fromJson(json: JSONObject?): AppInstallButton? {
            if (json == null) {
                return null
            }
            // A blank or null icon gives a null iconUrl, but any other string goes straight to the
            // URL constructor, which throws if it is malformed.
            return AppInstallButton(
                iconUrl = json.optString("icon")
                    .takeUnless { it.isBlank() || it == "null" }?.let { URL(it) },
                title = json.optString("title")
                    .takeUnless { it == "null" } ?: "",
                buttonText = json.optString("button_text", "Get")
                    .takeUnless { it == "null" } ?: "Get",
            )
        }
    }
}
