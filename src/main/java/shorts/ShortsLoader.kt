/*
 * Loads a page of shorts content from a caller-given URL on the IO dispatcher and reports the
 * result through callbacks rather than a return value or exception. loadShorts builds a
 * ShortsRequest from UserInfoProvider data and the loadMore counter, sends it through a ShortsApi
 * from ApiClient, and turns the reply into a ShortsResponse. Both callbacks run inside the IO
 * context, not on the caller's dispatcher.
 */
package shorts

import android.content.Context
import com.dranevia.shorts.model.ShortsContent
import com.dranevia.shorts.model.ShortsRequest
import com.dranevia.shorts.model.ShortsResponse
import com.dranevia.utils.UserInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import org.json.JSONObject

class ShortsLoader {

    companion object {}

    /**
     * loadMore is sent to the server as its decimal string, e.g. 2 becomes "2".
     */
    suspend fun loadShorts(
        context: Context,
        url: String,
        loadMore: Int,
        onSuccess: (ShortsResponse) -> Unit,
        onError: (String) -> Unit
    ) {

        val userInfoProvider = UserInfoProvider(context)

        withContext(Dispatchers.IO) {
            try {
                val appDetails = userInfoProvider.getAppInfoJson()
                val userProfile = userInfoProvider.getUserInfoJson()

                val request = ShortsRequest(appDetails, userProfile, loadMore.toString())
                val api = ApiClient.createApi()

                val response = api.fetchShorts(url, request)

                val body = response.body()

                if (response.isSuccessful && body != null) {
                    // The Gson JsonObject is serialized to text and parsed again with org.json to
                    // read its fields.
                    val json = JSONObject(body.toString())
                    val list = json.getJSONArray("list")
                    // An empty list is treated as the end of paging and reported through onError,
                    // not as an empty success.
                    if (list.length()==0){
                        onError("No more data to load")
                        return@withContext
                    }
                    // When the keys are absent, optString yields an empty string and endIndex
                    // falls back to 0.
                    val loadMoreUrl = json.optString("loadMore")
                    val endIndex = json.optInt("endIndex", 0)

                    val contentList = mutableListOf<ShortsContent>()

                    for (i in 0 until list.length()) {
                        val item = list.getJSONObject(i)

                        val viewType = item.optString("viewType")

                        val promoActionObj = item.optJSONObject("promoAction")
                        val promoActionString = promoActionObj?.toString()

                        // Items with any other viewType are dropped, so three items with one
                        // unknown type give two entries.
                        when (viewType) {
                            "C", "IMG" -> {
                                // Card and image items keep every display field and get an empty
                                // videoId.
                                contentList.add(
                                    ShortsContent(
                                        viewType = viewType,
                                        img = item.optString("img"),
                                        title = item.optString("title"),
                                        desc = item.optString("desc"),
                                        btnTxt = item.optString("btnTxt"),
                                        promoAction = promoActionString,
                                        shareText = item.optString("shareText"),
                                        canShowShare = item.optString("canShowShare"),
                                        canShowBtn = item.optString("canShowBtn"),
                                        videoId = ""
                                    )
                                )
                            }

                            "V" -> {
                                val videoId = item.optString("videoId", "")
                                // A video item is kept only when its id is non-blank and is not
                                // the text null in any letter case.
                                if (videoId.isNotBlank() && !videoId.equals("null", true)) {
                                    // Video items carry no display text, and their share and
                                    // button flags are set to N.
                                    contentList.add(
                                        ShortsContent(
                                            viewType = "V",
                                            videoId = videoId,
                                            img = "", title = "", desc = "", btnTxt = "",
                                            promoAction = null, shareText = "",
                                            canShowShare = "N", canShowBtn = "N"
                                        )
                                    )
                                }
                            }
                        }
                    }

                    onSuccess(
                        ShortsResponse(
                            list = contentList,
                            loadMore = loadMoreUrl,
                            endIndex = endIndex
                        )
                    )

                } else {
                    // Reached for a non-2xx code or a missing body; a 200 with no body gives "API
                    // error: 200".
                    onError("API error: ${response.code()}")
                }

            } catch (e: Exception) {
                // Catches failures from the request, JSON parsing such as a missing list key, and
                // exceptions thrown by onSuccess itself.
                onError("Unexpected error: ${e.localizedMessage}")
            }
        }
    }
}
