package network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.A_2

object ApiClient {
    /**
     * Created once, on first access, and shared by every client built below.
     */
    private val loggingInterceptorLazy = lazy { createLoggingInterceptor() }

    private val loggingInterceptor: HttpLoggingInterceptor
        get() = loggingInterceptorLazy.value

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // Level NONE keeps the interceptor attached but logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    /**
     * A new OkHttpClient is built on every call; only the interceptor is reused.
     */
    fun createApi(): ShortsApi {
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        return A_2.b_2()
            .b("https://www.app.example") // dummy base, actual URL is dynamic
            .a(L5.a_2.a())
            .f(client)
            .d()
            .b(ShortsApi::class.java)
    }
}
