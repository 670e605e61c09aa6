package com.ralroza.musiccutter.feature.home.data

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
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
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderAll
import java.io.File
import java.util.Date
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

/** MediaStore's audio table for the tests: an in-memory SQLite table that answers the code's own queries. */
class TestMediaProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_modified INTEGER, title TEXT, artist TEXT, duration INTEGER, _size INTEGER, album_id INTEGER, album TEXT, relative_path TEXT, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, is_download INTEGER DEFAULT 0, is_recording INTEGER DEFAULT 0)")
    }

    fun add(path: String, durationMs: Long, modifiedSec: Long, flag: String? = null, artist: String? = "Artist", size: Long = 2048) =
        db.insert("audio", null, ContentValues().apply {
            put("_data", path); put("_display_name", path.substringAfterLast('/')); put("date_modified", modifiedSec)
            put("title", "Title"); put("artist", artist); put("duration", durationMs); put("_size", size)
            put("album_id", 7); put("album", "Album of ${path.substringAfterLast('/')}")
            if (flag != null) put(flag, 1)
        })

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        db.query("audio", projection, selection, args, null, null, sortOrder)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class HomeDataModuleTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var media: TestMediaProvider
    private lateinit var sortRepository: SortRepository
    private lateinit var repository: AudioRepository
    private val root get() = Environment.getExternalStorageDirectory().absolutePath

    /** Places a file of [size] bytes on the device's storage and, unless [flag] is "none", its MediaStore row. */
    private fun place(relative: String, durationMs: Long, modifiedSec: Long, flag: String? = null, size: Int = 2048) {
        val file = File(root, relative).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        if (flag != "none") media.add(file.absolutePath, durationMs, modifiedSec, flag)
    }

    @Before
    fun setUp() {
        media = Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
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
    fun rootListsVirtualFoldersStorageFoldersAndAllFiles() = runBlocking {
        val content = repository.loadAudioContent(null)
        assertEquals(
            mapOf("Music" to (2 to 5000L), "Ringtones" to (1 to 1500L)),
            content.virtualFolders.associate { it.name to (it.pathAudioFileCount to it.pathTotalAudioDurationMs) })
        assertEquals(
            setOf(Triple("Music", 2, 5000L), Triple("Ringtones", 1, 1500L), Triple("Voice", 1, 0L)),
            content.childDirs.map { Triple(it.relativePath, it.pathAudioFileCount, it.pathTotalAudioDurationMs) }.toSet())
        val files = content.audioFiles.associateBy { it.name }
        assertEquals(setOf("a.mp3", "b.mp3", "r.ogg", "top.mp3", "loose.wav"), files.keys)
        with(files.getValue("b.mp3").metadata) {
            assertEquals(listOf(3000L, Date(200_000), 2048L, "Album of b.mp3", "mp3"), listOf(durationMs, lastModified, sizeInBytes, album, format))
        }
        with(files.getValue("loose.wav").metadata) { assertEquals(listOf(1000L, "wav"), listOf(sizeInBytes, format)) }
    }

    @Test
    fun opensAFolderAndAVirtualFolder() = runBlocking {
        val music = repository.loadAudioContent("Music")
        assertEquals(listOf("Music/Album" to 1), music.childDirs.map { it.relativePath to it.audioFileCount })
        assertEquals(listOf("a.mp3"), music.audioFiles.map { it.name })
        assertEquals(listOf("b.mp3", "a.mp3"), repository.listAudioFiles(VirtualAudioFolderAll.Music).map { it.name })
    }

    @Test
    fun sortChoiceIsStoredAndReadBack() = runBlocking {
        assertEquals(Sort.createDefault(), sortRepository.getSort())
        val sort = Sort(SortBy.Size, SortDirection.Ascending)
        sortRepository.setSort(sort)
        withTimeout(5000) { while (sortRepository.getSort() != sort) delay(20) }
    }

    @Test
    fun withAnSdCardTheMergedFilesSortByName() = runBlocking {
        val volume = StorageVolumeBuilder("sd", File("/storage/ABCD-1234"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setFsUuid("ABCD-1234").setIsPrimary(false).build()
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        media.add("/storage/ABCD-1234/Music/aa.mp3", 1000, 999)
        sortRepository.setSort(Sort(SortBy.Name, SortDirection.Ascending))
        withTimeout(5000) { while (sortRepository.getSort().sortBy != SortBy.Name) delay(20) }
        val content = repository.loadAudioContent(null)
        assertEquals(listOf("Internal storage", "SD card"), content.childDirs.map { it.name })
        assertEquals(listOf("a.mp3", "aa.mp3", "b.mp3", "r.ogg", "top.mp3"), content.audioFiles.map { it.name })
    }
}
