/*
 * Builds the real sort and audio repositories from HomeDataModule over a FakeMediaStore provider
 * and files written to Robolectric's external storage. setUp places six files: four with
 * MediaStore rows and two on disk only. The first test checks that disk-only files are still
 * listed, with zero duration and their real size. The second checks that an added SD card turns
 * the root into one folder per volume and that name sort orders the merged files.
 */
package com.ralroza.musiccutter.feature.home.data

import android.app.Application
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import app.audio.AudioRepository
import app.audio.Sort
import app.audio.SortRepository
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import com.ralroza.musiccutter.feature.trim.presentation.FakeMediaStore
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class HomeDataModuleTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var media: FakeMediaStore
    private lateinit var sortRepository: SortRepository
    private lateinit var repository: AudioRepository
    /**
     * This is a getter, so each use reads the current external storage path.
     */
    private val root get() = Environment.getExternalStorageDirectory().absolutePath

    /** Places a file of [size] bytes on the device's storage and, unless [flag] is "none", its MediaStore row. */
    private fun place(relative: String, durationMs: Long, modifiedSec: Long, flag: String? = null, size: Int = 2048) {
        // Zero-filled bytes of the given size are written, and missing folders are created first.
        // A file without a row can only get its size from here.
        val file = File(root, relative).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        // A flag of "none" skips the row. A null flag still adds a row, just without a flag, as
        // with top.mp3.
        if (flag != "none") media.add(file.absolutePath, durationMs, modifiedSec, flag)
    }

    @Before
    fun setUp() {
        // Registering under MediaStore.AUTHORITY sends the repository's media queries to the fake.
        media = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        sortRepository = HomeDataModule.provideSortRepository(context)
        repository = HomeDataModule.provideAudioRepository(context, sortRepository)
        place("Music/a.mp3", 2000, 100, "is_music")
        place("Music/Album/b.mp3", 3000, 200, "is_music")
        place("Ringtones/r.ogg", 1500, 300, "is_ringtone")
        place("top.mp3", 4000, 400)
        place("Voice/memo.m4a", 0, 0, "none")
        place("loose.wav", 0, 0, "none", size = 1000)
    }

    @Test
    fun filesOnStorageWithoutAMediaStoreRowAreListed() = runBlocking {
        val content = repository.loadAudioContent(null)
        // Voice holds only memo.m4a and loose.wav lies at the root, neither with a MediaStore row.
        val voice = content.childDirs.single { it.relativePath == "Voice" }
        // Voice holds one file, and with no MediaStore row there is no duration, so it adds 0 ms.
        assertEquals(1 to 0L, voice.pathAudioFileCount to voice.pathTotalAudioDurationMs)
        // The 1000 bytes are the size written to disk, since no row supplies a size.
        assertEquals(1000L, content.audioFiles.single { it.name == "loose.wav" }.metadata.sizeInBytes)
    }

    @Test
    fun withAnSdCardTheMergedFilesSortByName() = runBlocking {
        val volume = StorageVolumeBuilder("sd", File("/storage/ABCD-1234"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setFsUuid("ABCD-1234").setIsPrimary(false).build()
        // Adding a second, non-primary mounted volume makes the repository see two storage roots.
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        media.add("/storage/ABCD-1234/Music/aa.mp3", 1000, 999)
        sortRepository.setSort(Sort(SortBy.Name, SortDirection.Ascending))
        // Before loading, the test polls getSort every 20 ms until it reports Name; withTimeout
        // fails the test after 5 s.
        withTimeout(5000) { while (sortRepository.getSort().sortBy != SortBy.Name) delay(20) }
        val content = repository.loadAudioContent(null)
        // With two volumes, the root's child folders are the volumes themselves, named by their
        // descriptions.
        assertEquals(listOf("Internal storage", "SD card"), content.childDirs.map { it.name })
        // Only the five files with MediaStore rows appear, from both volumes and nested folders
        // alike. Sorted by name ascending, the SD card's aa.mp3 falls between a.mp3 and b.mp3.
        assertEquals(listOf("a.mp3", "aa.mp3", "b.mp3", "r.ogg", "top.mp3"), content.audioFiles.map { it.name })
    }
}
