/*
 * Hilt module that builds one shared ApiService: provideRetrofit makes an OkHttp client and a
 * Gson-backed Retrofit, and Hilt passes that Retrofit into provideApiService. Both are singletons,
 * so the base URL is resolved only once per application component.
 */
package com.dranevia.virtualpooja.data.remote

import retrofit2.converter.gson.GsonConverterFactory

import android.content.Context

import com.dranevia.utils.UrlProvider
import com.dranevia.virtualpooja.data.remote.api.ApiService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object RetrofitInstance {

    // Provide a lazy logging interceptor
    private val logging: HttpLoggingInterceptor by lazy {
        val interceptor = HttpLoggingInterceptor()
        // Level NONE makes the interceptor log nothing, so it is attached but silent until this
        // level is raised.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        interceptor
    }

    // Provide the ApiService
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    // Provide Retrofit instance
    @Provides
    @Singleton
    fun provideRetrofit(@ApplicationContext context: Context): Retrofit {
        val urlProvider = UrlProvider(context)
        // Retrofit rejects this base URL at build time if its path does not end in a slash.
        val baseUrl = urlProvider.resolveUrl("URL_VIRTUAL_POOJA")
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }
}
