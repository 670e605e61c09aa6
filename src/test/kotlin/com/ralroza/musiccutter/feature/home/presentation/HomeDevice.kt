/*
 * Stands up a test phone for the home screen, with audio files on external storage, matching rows
 * in a fake MediaStore and the audio-read permission. Building a HomeDevice registers the fake
 * provider under MediaStore's authority, so it must be built before the activity starts querying.
 * Tests call place to seed files, answerPermissions to answer the activity's runtime request, and
 * notifyMediaChanged to mimic a scan. The shown extension waits for text that loads off the main
 * thread.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.feature.trim.presentation.FakeMediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The phone the home screen runs on in these tests: audio files on its storage, their MediaStore
 * rows and the storage permission.
 */
class HomeDevice(grantStorage: Boolean = true) {
    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Registered under the real MediaStore authority, so every content resolver query for media in
     * the app reaches this fake.
     */
    val media: FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

    init {
        // HomePermissionTest passes false here so that the activity starts without access and asks
        // for it.
        if (grantStorage) grantStorage()
    }

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)

    fun place(relative: String, durationMs: Long = 1000, modifiedSec: Long = 100, flag: String? = null, size: Int = 2048): File {
        // The file holds size zero bytes so that its length on disk matches the _size in its
        // MediaStore row; parent folders are made first, as nested paths such as Tunes/Deep/Deeper
        // need them.
        val file = File(Environment.getExternalStorageDirectory(), relative).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        media.add(file.absolutePath, durationMs, modifiedSec, flag, size = size.toLong())
        return file
    }

    /** The system's permission dialog answers the activity's request, as the user chose. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        // The permission request is an activity started for result; taking it here also removes it
        // from the shadow's queue, so each call answers the next pending request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(NAMES)!!
        // Granted names are applied to the app before the result is delivered, so the activity
        // sees the permission in place when it checks again.
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested name gets the same answer, in the extras the system's permission result
        // uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra(NAMES, names).putExtra(RESULTS, IntArray(names.size) { result }))
    }

    /** MediaStore tells its observers that audio changed, as it does after a scan. */
    fun notifyMediaChanged() {
        app.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        // The change is delivered through handlers, so every looper is drained for observers on
        // any thread to run before the test goes on.
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
    }
}

/** Waits for each text, as listings load off the main thread, and checks that it is on screen. */
fun ComposeTestRule.shown(vararg texts: String) = texts.forEach { text ->
    waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    // The wait only proves that some node has the text; the assertion then checks that the single
    // node with it is displayed, and fails if several match.
    onNodeWithText(text).assertIsDisplayed()
}

/**
 * Extra keys the platform uses for the names and results of a permission request.
 */
private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
