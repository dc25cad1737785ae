/*
 * updateFavorite builds the endpoint from the URL_PRIME base and queues the request under the tag
 * EBOOK_FAV. dispatchResult turns the raw reply into an onSuccess or onError call, and a network
 * error always becomes onError("FAILED").
 */
package com.dranevia.tamilcalendar.ebook

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import java.util.HashMap

/**
 * Posts a favorite update for a single book and reports the result to callbacks.
 */
class FavoriteUpdater(private val context: Context) {

    fun updateFavorite(
        bId: String,
        isFav: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val urlProvider = UrlProvider(context)
        val url = urlProvider.getUrlForKey("URL_PRIME") + "/favlist/favupdate"

        // Method code 1 is Volley's POST, so the values from getParams are sent as a form-encoded
        // body.
        val request = object : StringRequest(
            1, // POST
            url,
            Response.Listener<String> { s -> dispatchResult(onSuccess, onError, s) },
            Response.ErrorListener { _ ->
                onError("FAILED")
            }) {
            // Volley calls this when it builds the body, so app and user info are read at send
            // time, not when updateFavorite is called.
            override fun getParams(): MutableMap<String?, String?> {
                val userInfoProvider = UserInfoProvider(context)

                val params: MutableMap<String?, String?> = HashMap<String?, String?>()
                params.put("appDetails", userInfoProvider.getAppInfoJson())
                params.put("userDetails", userInfoProvider.userInfoJson)
                params.put("bId", bId)
                params.put("isFav", isFav)
                return params
            }
        }
        VolleyManager.getInstance(context).addRequestWithTag(request, "EBOOK_FAV")
    }

    private fun dispatchResult(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        response: String?
    ) {
        // A non-null reply goes to onSuccess as is, with no check of its content; an exception
        // thrown inside onSuccess is printed and does not lead to onError.
        try {
            if (response != null) {
                try {
                    onSuccess(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                onError("FAILED")
            }
        } catch (e: Exception) {
            onError("FAILED")
            e.printStackTrace()
        }
    }
}
