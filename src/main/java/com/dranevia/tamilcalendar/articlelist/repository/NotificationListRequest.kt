/*
 * Sends a Volley POST for one page of a category's article list. The form body holds the app and
 * user JSON plus the category id and start index as decimal strings. An Authorization header
 * carries the token kept in the repository's preferences.
 */
package com.dranevia.tamilcalendar.articlelist.repository

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.UserInfoProvider

class NotificationListRequest(
    url: String,
    private var repository: NotificationRepository,
    private var catId: Int,
    private var startIndex: Int,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): MutableMap<String, String> {
        val userInfoProvider = UserInfoProvider(repository.context)
        val params = java.util.HashMap<String, String>()
        params["appDetails"] = userInfoProvider.getAppInfoJson()
        params["userDetails"] = userInfoProvider.getUserInfoJson()
        // Example: catId 7 and startIndex 20 are sent as the strings "7" and "20".
        params["catId"] = catId.toString()
        params["startIndex"] = startIndex.toString()
        return params
    }

    override fun getHeaders(): MutableMap<String, String> {
        // The token is the one getCategoryList stores under "articleSecret", so a successful
        // category call has to come before this request for the header to carry it.
        val userSecret = repository.preference!!.getString("articleSecret","")
        val headers: MutableMap<String, String> = java.util.HashMap()
        headers["Authorization"] = "Bearer $userSecret"
        return headers
    }

}
