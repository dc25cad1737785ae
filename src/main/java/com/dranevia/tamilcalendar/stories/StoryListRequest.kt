/*
 * Sends the story-page request as a form POST. Volley reads its fields from the fragment when it
 * builds the body, so the current startIndex is the offset sent.
 */
package com.dranevia.tamilcalendar.stories

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.UserInfoProvider
import java.util.HashMap

internal class StoryListRequest(
    url: String,
    private val frag: StoryFrag,
    listener: Response.Listener<String?>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        // requireActivity throws if the fragment is no longer attached when the body is built.
        val userInfoProvider = UserInfoProvider(frag.requireActivity())
        val params = HashMap<String, String>()
        params["appDetails"] = userInfoProvider.getAppInfoJson()
        params["userDetails"] = userInfoProvider.userInfoJson
        params["startIndex"] = frag.startIndex.toString()
        return params
    }
}
