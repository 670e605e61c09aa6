/*
 * Hilt bindings for the home feature's data layer, each created once per application. The sort
 * repository is built first, over a PrefStorage made from a private SharedPreferences file. That
 * one instance is injected into every audio source. The audio repository wraps two storage
 * providers that share one scanner, a FileSystemAudioSupplement and an AudioContentCache.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.Context
import app.audio.AudioRepository
import app.audio.SortRepository
import com.elrorel.core.android.storage.simple.PrefStorage
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Gives the home screen its audio listing (MediaStore plus the file system) and the stored sort.
 */
@Module
@InstallIn(SingletonComponent::class)
object HomeDataModule {

    /**
     * Passed both to PrefStorage.create and to getSharedPreferences.
     */
    private const val PREFS_NAME = "config"

    @Provides
    @Singleton
    fun provideSortRepository(@ApplicationContext appContext: Context): SortRepository =
        ConfigDataStore(PrefStorage.create(appContext, PREFS_NAME, appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)))

    @Provides
    @Singleton
    fun provideAudioRepository(@ApplicationContext appContext: Context, sortRepository: SortRepository): AudioRepository {
        val scanner = MediaStoreScanner(appContext)
        return FullAudioFileProvider(
            appContext,
            InternalStorageAudioFileProvider(appContext, sortRepository, scanner),
            ExternalStorageAudioFileProvider(appContext, sortRepository, scanner),
            FileSystemAudioSupplement(sortRepository),
            sortRepository,
            AudioContentCache(appContext)
        )
    }
}
