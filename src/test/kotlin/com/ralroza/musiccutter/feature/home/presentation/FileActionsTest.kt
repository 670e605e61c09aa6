/*
 * Tests the home screen's per-file actions end to end. A HomeDevice places song.mp3 and other.mp3
 * before HomeActivity starts, then each test opens the first file's sheet, or the record button,
 * and follows one action. System steps such as delete requests, the write-settings screen, the
 * contacts picker and the recorder are checked through the Intent started for a result, then
 * completed with answer(), which feeds back a result code and data. ContactsProvider keeps the
 * ringtone the app writes to a contact. Playback is tested by moving real time and the main
 * looper's clock together in settle().
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import audio.writeTone
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The phone's contacts: it keeps the ringtone that the app sets on a contact. */
class ContactsProvider : ContentProvider() {
    /**
     * This holds the last CUSTOM_RINGTONE written, and stays null until an update carries one.
     */
    var ringtone: String? = null

    override fun onCreate() = true
    /**
     * Every update, whatever its URI or selection, overwrites ringtone and reports one changed
     * row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        ringtone = values?.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)
        return 1
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FileActionsTest {
    /**
     * Fields initialise before the rule launches HomeActivity, so both files are already on the
     * device at the first listing.
     */
    private val device = HomeDevice()
    /**
     * The 65000 ms duration is what the details sheet shows as 01:05 and what the trim intent must
     * carry.
     */
    private val file = device.place("Tunes/song.mp3", durationMs = 65000, flag = "is_music")
    private val other = device.place("Tunes/other.mp3", modifiedSec = 50)
    /**
     * This is the MediaStore row of song.mp3, the first file placed. The trim, ringtone and share
     * checks expect this URI.
     */
    private val uri = Uri.parse("content://media/external/audio/media/1")

    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    private val activity get() = compose.activity

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun requestedIntent(): Intent {
        var next: ShadowActivity.IntentForResult? = null
        // Waits up to 5 s for a request. The popped value is saved as it is checked, since
        // nextStartedActivityForResult removes it from the queue.
        compose.waitUntil(5000) { shadowOf(activity).nextStartedActivityForResult.also { next = it } != null }
        return next!!.intent
    }

    private fun answer(request: Intent, resultCode: Int, data: Intent? = null) {
        // The result goes back to the activity as if the started screen had returned. The wait
        // lets the app react before the next assertion.
        shadowOf(activity).receiveResult(request, resultCode, data)
        compose.waitForIdle()
    }

    /**
     * By default this expects song.mp3's name, 65000 ms and its URI; the recording test passes its
     * own values.
     */
    private fun assertTrimOpensFor(intent: Intent, sound: List<Any> = listOf("song.mp3", 65000L, uri)) {
        assertEquals("com.ralroza.musiccutter.feature.trim.presentation.AudioCutter", intent.component!!.className)
        val detail = intent.getParcelableExtra("song_detail", SoundDetail::class.java)!!
        assertEquals(sound, listOf(detail.displayName, detail.duration, detail.uri))
    }

    /**
     * Each test begins only once the list shows both files.
     */
    @Before fun listed() = compose.shown("song.mp3", "other.mp3")

    private fun openSheet() {
        // The first Details button opens song.mp3's sheet, as the name and URI checks in the tests
        // rely on.
        compose.onAllNodesWithContentDescription("Details").onFirst().performClick()
        compose.shown("Trim")
    }

    /** ExoPlayer works on its own threads, by the clock that the main looper moves. */
    private fun settle(ms: Int) = repeat(ms / 10) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test fun theSheetPlaysTheFileAndClosingItStopsPlayback() {
        // A 10 s tone is written into song.mp3 so the player has real audio to play, and writeTone
        // registers its extractor track.
        writeTone(file, 10_000, 0)
        openSheet()
        compose.onNodeWithContentDescription("Play").performClick()
        settle(300)
        // Compose has its own clock, which must also move before the slider recomposes with the
        // new position.
        compose.mainClock.advanceTimeBy(300)
        // The slider follows ExoPlayer's position, which the clocks have moved on.
        val slider = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNode()
        assertTrue(slider.config[SemanticsProperties.ProgressBarRangeInfo].current > 0f)
        // Pressing back dismisses the sheet.
        androidx.test.espresso.Espresso.pressBack()
        compose.onNodeWithText("Trim").assertDoesNotExist()
        settle(100)
        // The player goes with the sheet: ExoPlayer logs its own release.
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerImpl").any { it.msg.startsWith("Release") })
    }

    @Test fun trimOpensTheTrimScreenForTheFile() {
        openSheet()
        tap("Trim")
        assertTrimOpensFor(requestedIntent())
    }

    @Test fun detailsShowTheFilesFacts() {
        openSheet()
        tap("Details")
        // Duration 65000 ms is shown as 01:05, and the path is the absolute path of the placed
        // file.
        compose.shown("Path", file.absolutePath, "Duration", "01:05", "Size", "2.00 KB")
    }

    @Test fun deleteAsksThenTheSystemsRequestDeletesAndTheListRefreshes() {
        openSheet()
        tap("Delete")
        compose.shown("Delete file?")
        compose.onAllNodesWithText("Delete").onLast().performClick()
        val request = requestedIntent()
        assertEquals(MediaStore.CREATE_DELETE_REQUEST_CALL, request.action)
        // The system's deletion does not happen here, so the test removes the file and its row
        // itself before reporting success.
        file.delete()
        device.media.delete(uri, null, null)
        answer(request, Activity.RESULT_OK)
        compose.shown("File deleted")
        // The list refreshes asynchronously, so the test waits up to 5 s for song.mp3 to vanish.
        compose.waitUntil(5000) { compose.onAllNodesWithText("song.mp3").fetchSemanticsNodes().isEmpty() }
        compose.shown("other.mp3")
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid, which decides whether the app may change
     * system settings.
     */
    private fun allowWriteSettings(mode: Int) = shadowOf(activity.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, mode)

    @Test fun defaultRingtoneIsSetAfterTheWriteSettingsScreenGrantsIt() {
        openSheet()
        // MODE_ERRORED means not granted, so the app has to send the user to the write-settings
        // screen.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        tap("Set as default ringtone")
        tap("Make default ringtone")
        val request = requestedIntent()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.action)
        // The grant happens before the answer, and the answer is CANCELED. The app still succeeds,
        // so it checks the permission again instead of trusting the result code.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        answer(request, Activity.RESULT_CANCELED)
        compose.shown("Default ringtone set")
        // The default ringtone setting now holds the file's content URI.
        assertEquals(uri.toString(), Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE))
    }

    @Test fun contactRingtoneAsksForContactsThenSetsThePickedContacts() {
        openSheet()
        // The provider is registered under ContactsContract.AUTHORITY before the tap, so the app's
        // contact update lands in it.
        val contacts = Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        tap("Set as contact ringtone")
        compose.waitForIdle()
        device.answerPermissions(activity, granted = true)
        val pick = requestedIntent()
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The picked contact is id 7. The provider ignores the URI, so only the ringtone value is
        // checked.
        answer(pick, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        compose.shown("Contact ringtone set")
        assertEquals(uri.toString(), contacts.ringtone)
    }

    @Test fun shareOffersTheFileToOtherApps() {
        openSheet()
        tap("Share")
        compose.waitForIdle()
        // Share also goes through a chooser. The inner intent carries the audio/mpeg type and the
        // MediaStore URI as its stream.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "audio/mpeg"), listOf(send.action, send.type))
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test fun aRecordingOpensForTrimming() {
        // A recorder's file has no artist.
        val id = device.media.add("/storage/emulated/0/Recordings/voice.m4a", 5000, 100, artist = null)
        // The row's id is appended to the external audio URI, the form a recorder returns.
        val recording = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
        compose.onNodeWithContentDescription("Record a new audio file").performClick()
        val record = requestedIntent()
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.action)
        answer(record, Activity.RESULT_OK, Intent().setData(recording))
        // Trim opens with values from the MediaStore row: the name taken from the path, and 5000
        // ms.
        assertTrimOpensFor(requestedIntent(), listOf("voice.m4a", 5000L, recording))
    }

    @Test fun aCancelledRecordingOpensNothing() {
        compose.onNodeWithContentDescription("Record a new audio file").performClick()
        answer(requestedIntent(), Activity.RESULT_CANCELED)
        // After a cancelled recording, no further screen is requested.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test fun withoutARecorderAppTheButtonSaysSo() {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // recorder intent fails.
        shadowOf(device.app).checkActivities(true)
        compose.onNodeWithContentDescription("Record a new audio file").performClick()
        compose.shown("No recorder app found")
    }
}
