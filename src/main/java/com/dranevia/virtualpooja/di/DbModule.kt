/*
 * Builds the app's single Room database, exposes its DAO, and combines that DAO with ApiService
 * into one PoojaRepository. All three are singletons, so every injection point shares the same
 * database connection and repository.
 */
package com.dranevia.virtualpooja.di

import android.content.Context
import androidx.room.Room
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.database.VirtualPoojaDb
import com.dranevia.virtualpooja.data.remote.api.ApiService
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DbModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): VirtualPoojaDb {
        // On first creation the database file is copied from the bundled asset "virtualpooja.db".
        // If a schema version has no migration path, Room drops and recreates the tables instead
        // of failing to open.
        return Room.databaseBuilder(
            context,
            VirtualPoojaDb::class.java,
            "virtualpooja.db"
        ).createFromAsset("virtualpooja.db")
            .fallbackToDestructiveMigration(true)
            .build()
    }

    @Provides
    @Singleton
    fun provideGodDao(database: VirtualPoojaDb): VirtualPoojaDao {
        return database.virtualPoojaDao()
    }

    @Provides
    @Singleton
    fun provideGodRepository(
        apiService: ApiService,
        dao: VirtualPoojaDao
    ): PoojaRepository {
        return PoojaRepository(apiService, dao)
    }
}
