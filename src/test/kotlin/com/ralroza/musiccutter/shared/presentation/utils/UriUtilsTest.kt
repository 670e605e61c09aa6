package com.ralroza.musiccutter.shared.presentation.utils

import android.app.Application
import android.content.ContentUris
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.feature.trim.presentation.FakeMediaStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriUtilsTest {
    @Test
    fun aRecordingWithoutArtistIsRead() = runBlocking {
        val media = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val id = media.add("/storage/emulated/0/Recordings/voice.m4a", 5000, 100, artist = null)
        val audio = ApplicationProvider.getApplicationContext<Application>()
            .extractAudioMetadata(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id))
        assertEquals("voice.m4a" to 5000L, audio?.name to audio?.metadata?.durationMs)
    }
}
