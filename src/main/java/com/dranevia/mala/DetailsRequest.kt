/*
 * Volley POST string request that sends a form body with two fields, appDetails and userDetails,
 * each a JSON string from a UserInfoProvider built on the dashboard. Volley calls getParams when
 * it encodes the body.
 */
package com.dranevia.mala

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.UserInfoProvider

class DetailsRequest(
    url: String?,
    private val dashboard: MalaMainDashboard,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) :
    StringRequest(Method.POST, url, listener, errorListener) {
    override fun getParams(): MutableMap<String, String?> {
        val params = HashMap<String, String?>()
        val userInfoProvider: UserInfoProvider = UserInfoProvider(dashboard)
        params.put("appDetails", userInfoProvider.getAppInfoJson())
        params.put("userDetails", userInfoProvider.userInfoJson)
        return params
    }
}
