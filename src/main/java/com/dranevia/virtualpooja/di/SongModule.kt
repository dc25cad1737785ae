/*
 * Provides AudioPlayerManager to view models through a nested module installed in the ViewModel
 * component.
 */
package com.dranevia.virtualpooja.di

import android.content.Context
import com.dranevia.virtualpooja.utils.AudioPlayerManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
@InstallIn(ViewModelComponent::class)
object SongModule {


    @Module
    @InstallIn(ViewModelComponent::class)
    object AudioModule {

        /**
         * There is no scope annotation, so each injection gets its own AudioPlayerManager built on
         * the application context.
         */
        @Provides
        fun provideAudioPlayerManager(
            @ApplicationContext context: Context
        ): AudioPlayerManager {
            return AudioPlayerManager(context)
        }
    }


}
