/*
 * Hilt module in the app-wide singleton component that provides one shared SharedPrefHelper, built
 * from the application context, to every class that injects it.
 */
package com.dranevia.virtualpooja.di

import android.content.Context
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideSharedPrefHelper(
        @ApplicationContext context: Context
    ): SharedPrefHelper {
        // The application context lives as long as this singleton does.
        return SharedPrefHelper(context)
    }
}
