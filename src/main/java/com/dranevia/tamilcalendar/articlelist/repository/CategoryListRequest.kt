/*
 * Sends a Volley POST whose form body holds two JSON strings, one about the app and one about the
 * user, both built from the repository's context. Replies and failures go to the listener pair
 * passed in by NotificationRepository.getCategoryList.
 */
package com.dranevia.tamilcalendar.articlelist.repository

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.UserInfoProvider

class CategoryListRequest( url : String ,private var repository: NotificationRepository,
                           listener: Response.Listener<String>,
                           errorListener: Response.ErrorListener) :
    StringRequest(Method.POST, url, listener, errorListener)
{
    /**
     * Rebuilt on every call, so the body reflects the app and user state at the moment Volley
     * sends the request.
     */
    override fun getParams(): MutableMap<String, String> {
        val userInfoProvider = UserInfoProvider(repository.context)
        val params = java.util.HashMap<String, String>()
        params["appDetails"] = userInfoProvider.getAppInfoJson()
        params["userDetails"] = userInfoProvider.getUserInfoJson()
        return params
    }
}
