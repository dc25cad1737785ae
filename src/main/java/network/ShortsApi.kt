/*
 * Declares one POST call that sends a ShortsRequest as JSON to a full URL given per call and
 * returns the raw JSON response.
 */
package network

import com.dranevia.shorts.model.ShortsRequest
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ShortsApi {
    @Headers("Content-Type: application/json")
    @POST
    suspend fun fetchShorts(
        @Url apiUrl:String,
        @Body request: ShortsRequest
    ): Response<JsonObject>
}
