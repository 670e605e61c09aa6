package com.ralroza.musiccutter.feature.home.presentation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.feature.home.data.TestMediaProvider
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
    val media: TestMediaProvider = Robolectric.setupContentProvider(SystemMediaProvider::class.java, MediaStore.AUTHORITY).table

    init {
        if (grantStorage) grantStorage()
    }

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)

    fun place(relative: String, durationMs: Long = 1000, modifiedSec: Long = 100, flag: String? = null, size: Int = 2048): File {
        val file = File(Environment.getExternalStorageDirectory(), relative).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        media.add(file.absolutePath, durationMs, modifiedSec, flag, size = size.toLong())
        return file
    }

    /** The system's permission dialog answers the activity's request, as the user chose. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(NAMES)!!
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra(NAMES, names).putExtra(RESULTS, IntArray(names.size) { result }))
    }

    /** MediaStore tells its observers that audio changed, as it does after a scan. */
    fun notifyMediaChanged() {
        app.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
    }
}

/** Waits for each text, as listings load off the main thread, and checks that it is on screen. */
fun ComposeTestRule.shown(vararg texts: String) = texts.forEach { text ->
    waitUntil(5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(text).assertIsDisplayed()
}

private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

/**
 * MediaStore for these tests: the data layer's test table, and the delete request of API 30+, whose
 * dialog the test answers as the user would.
 */
class SystemMediaProvider : ContentProvider() {
    val table = TestMediaProvider()

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        table.query(uri, projection, selection, args, sortOrder)
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
