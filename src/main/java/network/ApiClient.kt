/*
 * Builds Retrofit implementations of ShortsApi that parse responses with Gson, on an OkHttp client
 * with one logging interceptor that is created once and shared by every client built.
 */
package network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * lazy is synchronized by default, so concurrent first calls still create only one
     * interceptor.
     */
    private val loggingInterceptorLazy = lazy { createLoggingInterceptor() }

    private val loggingInterceptor: HttpLoggingInterceptor
        get() = loggingInterceptorLazy.value

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    /**
     * Each call builds a fresh OkHttpClient and Retrofit instance; only the interceptor is reused.
     */
    fun createApi(): ShortsApi {
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        return Retrofit.Builder()
            .baseUrl("https://www.app.example") // dummy base, actual URL is dynamic
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ShortsApi::class.java)
    }
}
