/*
 * Exercises the trim screen on a real WAV tone registered in a fake MediaStore under id 7: opening
 * from the app or from a shared stream, the progress dialog, read errors, playback keys, marker
 * and zoom controls, undo and redo, leaving with unsaved changes, and saving. Decoding, playback
 * and saving run on real threads, so tests alternate real sleeps with advancing the main looper
 * through settle. open builds the activity and waits for the load; save presses through the name
 * dialog. Rows the app inserts get the next id, 8, whose bytes the fake keeps in the cache
 * directory.
 */
package com.ralroza.musiccutter.feature.trim.presentation

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.MediaFormat
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.test.core.app.ApplicationProvider
import audio.mp4DurationMs
import audio.writeTone
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import com.ralroza.musiccutter.feature.trim.presentation.widget.WaveformControl
import com.ralroza.musiccutter.feature.trim.presentation.widget.WaveformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.io.path.createTempDirectory

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AudioCutterTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Registered per test before any activity starts, so both the trim screen's reads and its
     * inserts reach this fake.
     */
    private val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    private val tone = writeTone(File(context.cacheDir, "tone.wav"), 2000, 1000)
    /**
     * The 3000 passed here is not what the screen shows as the track's length; that comes from the
     * file itself.
     */
    private val detail = SoundDetail(7, 0, "a", "tone", "tone.wav", tone.path, 3000, tone.length(), 0)

    init {
        // With the source in the store as tone.wav, the name check treats "tone" as taken, so the
        // suggested name becomes "tone 1".
        store.add(ContentValues().apply {
            put(MediaStore.MediaColumns._ID, 7)
            put(MediaStore.MediaColumns.DISPLAY_NAME, "tone.wav")
            put(MediaStore.MediaColumns.DATA, tone.path)
        })
    }

    /** The load and save threads and ExoPlayer work in real time beside the main looper. */
    private fun settle(ms: Int) = repeat(ms / 10) {
        // Each round sleeps 10 ms of real time and then moves the main looper 10 ms; settle(1000)
        // is 100 such rounds.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    private fun open(intent: Intent = AudioCutter.createIntent(context, detail)): AudioCutter =
        Robolectric.buildActivity(AudioCutter::class.java, intent).setup().get().also { settle(1000) }

    private val AudioCutter.control get() = findViewById<WaveformControl>(R.id.waveform_control)

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /**
     * Reads the message of the latest dialog, which must be an AlertDialog.
     */
    private fun alertMessage() = (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Saves the selection under the prefilled name and waits for the after-save dialog. */
    private fun save(activity: AudioCutter) {
        activity.findViewById<View>(R.id.btn_save).performClick()
        latestDialog().findViewById<View>(R.id.button_save).performClick()
        // 1.5 s of real time and looper time for the save thread to write the file and for the
        // after-save dialog to appear.
        settle(1500)
    }

    @Test
    fun opensASongWithTheWholeTrackSelected() {
        val activity = open()
        // A fresh open selects from 0 to the measured end of the audio.
        assertEquals(0L to activity.control.maxAudioMs, activity.control.trimStartMs to activity.control.trimEndMs)
        assertEquals(3019L, activity.control.maxAudioMs)
        compose.onNodeWithText("tone").assertExists()
        // 3019 ms is written as 00:03.019, and that text appears twice on the screen.
        compose.onAllNodesWithText("00:03.019").assertCountEquals(2)
    }

    @Test
    fun opensAStreamSharedByAnotherApp() {
        // The first queries naming SIZE are refused, so the screen must open the stream with a
        // query that does not ask for it; a third refused query fails the test.
        store.missingColumn = MediaStore.Audio.Media.SIZE
        store.add(ContentValues().apply {
            put(MediaStore.Audio.Media._ID, 5)
            put(MediaStore.Audio.Media.TITLE, "shared")
            put(MediaStore.Audio.Media.DISPLAY_NAME, "shared.wav")
            put(MediaStore.Audio.Media.DATA, tone.path)
            put(MediaStore.Audio.Media.DURATION, 3000)
            put(MediaStore.Audio.Media.DATE_MODIFIED, 0)
        })
        val intent = Intent(Intent.ACTION_SEND).setType("audio/wav")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/5"))
        // Resolving the send intent proves the manifest routes shared audio/wav streams to
        // AudioCutter.
        val target = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(AudioCutter::class.java.name, target)
        val activity = open(intent.setClassName(context, target))
        // The end comes from the same tone file, so it matches the 3019 of an app-opened song.
        assertEquals(3019L, activity.control.trimEndMs)
        compose.onNodeWithText("shared").assertExists()
    }

    @Test
    fun theTimeScaleIsReadableOnTheWaveformInLightAndDarkMode() {
        // timePaint is private, so it is read by reflection to get the colour the scale is drawn
        // with.
        val timePaint = WaveformView::class.java.getDeclaredField("timePaint").apply { isAccessible = true }
        for (mode in listOf("notnight", "night")) {
            // The + prefix adds the night qualifier to the current configuration instead of
            // replacing it.
            RuntimeEnvironment.setQualifiers("+$mode")
            val activity = open()
            val time = (timePaint.get(activity.control.waveformView) as Paint).color
            // 4.5 to 1 is the WCAG minimum contrast for normal-sized text.
            assertTrue(ColorUtils.calculateContrast(time, activity.getColor(R.color.waveform_bg)) >= 4.5)
        }
    }

    @Test
    fun withoutASoundTheScreenCloses() {
        // An intent with no sound in it cannot be loaded, so the screen closes at once.
        assertTrue(open(Intent(context, AudioCutter::class.java)).isFinishing)
    }

    @Test
    fun showsProgressWhileLoadingWithTheScreenOnAndCancelCloses() {
        // A decoder slow enough for the dialog's delay to pass while it works.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(512, 512) { input, output ->
            Thread.sleep(1)
            output.put(input)
        })
        val long = writeTone(File(context.cacheDir, "long.wav"), 10_000, 0)
        val intent = AudioCutter.createIntent(context, SoundDetail(8, 0, "a", "long", "long.wav", long.path, 10_000, long.length(), 0))
        val activity = Robolectric.buildActivity(AudioCutter::class.java, intent).setup().get()
        // Only the main looper's clock moves here, so the dialog's delay passes while the slow
        // decoder is still at work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val progress = latestDialog()
        assertTrue(progress.isShowing)
        // The screen is kept on while loading, and the flag is cleared again once the load is
        // cancelled.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        progress.cancel()
        // Polls for at most 100 rounds of 100 ms, about 10 s, for the cancelled load to close the
        // screen.
        repeat(100) { if (!activity.isFinishing) settle(100) }
        assertTrue(activity.isFinishing)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun aFileWithoutAudioShowsTheReadErrorAndOkCloses() {
        // 64 bytes with no readable audio, so decoding yields nothing and the read error is shown.
        val empty = File(context.cacheDir, "empty.wav").apply { writeBytes(ByteArray(64)) }
        val activity = open(AudioCutter.createIntent(context, SoundDetail(9, 0, "a", "empty", "empty.wav", empty.path, 0, 64, 0)))
        assertEquals(context.getString(R.string.read_error), alertMessage())
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun spacePlaysAndPausesAndSeekingStopsAtTheSelectionEdges() {
        val activity = open()
        activity.onKeyDown(KeyEvent.KEYCODE_SPACE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        // Gives the player real time to start before checking isPlaying.
        settle(300)
        assertTrue(activity.control.player.isPlaying)
        activity.onKeyDown(KeyEvent.KEYCODE_SPACE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        assertFalse(activity.control.player.isPlaying)
        // From any position inside 500 to 1500, a 5 s step overshoots, so it must stop at the
        // nearer edge and then disable that direction.
        activity.control.setTrim(500, 1500)
        compose.onNodeWithContentDescription("Forward 5 seconds").performClick()
        assertEquals(1500L, activity.control.playPositionMsFlow.value)
        compose.onNodeWithContentDescription("Forward 5 seconds").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Back 5 seconds").performClick()
        assertEquals(500L, activity.control.playPositionMsFlow.value)
        compose.onNodeWithContentDescription("Back 5 seconds").assertIsNotEnabled()
    }

    @Test
    fun pillsMoveTheMarkers() {
        val activity = open()
        compose.onNodeWithContentDescription("Move the start forward").performClick()
        compose.onNodeWithContentDescription("Move the end back").performClick()
        // Each tap moves a marker by 1 ms: the start from 0 to 1, the end from 3019 to 3018.
        assertEquals(1L to 3018L, activity.control.trimStartMs to activity.control.trimEndMs)
        // On a phone's width the other two step buttons have their room too.
        activity.control.setTrim(1000, 2000)
        compose.onNodeWithContentDescription("Move the end forward").assertWidthIsAtLeast(24.dp).performClick()
        compose.onNodeWithContentDescription("Move the start back").assertWidthIsAtLeast(24.dp).performClick()
        // From 1000 and 2000 the other two steps give 999 and 2001.
        assertEquals(999L to 2001L, activity.control.trimStartMs to activity.control.trimEndMs)
    }

    @Test
    fun zoomButtonsFollowTheZoomStateAndKeepTheSelection() {
        val activity = open()
        activity.control.setTrim(1000, 2000)
        // Width of the waveform at the starting zoom, which is the widest zoom-out, so Zoom out
        // starts disabled.
        val width = activity.control.waveformView.maxPixels()
        compose.onNodeWithContentDescription("Zoom out").assertIsNotEnabled().assertWidthIsAtLeast(24.dp)
        compose.onNodeWithContentDescription("Zoom in").assertIsEnabled().assertWidthIsAtLeast(24.dp).performClick()
        // One zoom-in step doubles the waveform's width in pixels while leaving the selection in
        // milliseconds alone.
        assertEquals(2 * width, activity.control.waveformView.maxPixels())
        assertEquals(1000L to 2000L, activity.control.trimStartMs to activity.control.trimEndMs)
        compose.onNodeWithContentDescription("Zoom out").assertIsEnabled().performClick()
        assertEquals(width, activity.control.waveformView.maxPixels())
    }

    @Test
    fun undoAndRedoButtonsRestoreTheSelection() {
        val activity = open()
        val undo = activity.findViewById<View>(R.id.btn_undo)
        val redo = activity.findViewById<View>(R.id.btn_redo)
        assertFalse(undo.isEnabled)
        compose.onNodeWithContentDescription("Move the start forward").performClick()
        // Idling lets the posted selection change reach the undo button's state before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(undo.isEnabled)
        undo.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Undo brings the start back from 1 to 0 and makes redo available.
        assertEquals(0L, activity.control.trimStartMs)
        assertTrue(redo.isEnabled)
        redo.performClick()
        assertEquals(1L, activity.control.trimStartMs)
    }

    @Test
    fun leavingAsksFirstOnlyWithUnsavedChanges() {
        val unchanged = open()
        // With the selection untouched, back finishes at once without a dialog.
        unchanged.onBackPressedDispatcher.onBackPressed()
        assertTrue(unchanged.isFinishing)
        val changed = open()
        changed.control.setTrim(1000, 2000)
        // The change must be registered before back is pressed, or it would leave as if unchanged.
        shadowOf(Looper.getMainLooper()).idle()
        changed.onBackPressedDispatcher.onBackPressed()
        assertFalse(changed.isFinishing)
        // Confirming the leave dialog finishes the activity.
        latestDialog().findViewById<View>(R.id.button_confirm).performClick()
        assertTrue(changed.isFinishing)
    }

    @Test
    fun savesTheSelectionAsANewFileThenOffersTheAfterSaveActions() {
        val activity = open()
        activity.control.setTrim(500, 2500)
        activity.findViewById<View>(R.id.btn_save).performClick()
        // The source itself is in the MediaStore, so the free name is "tone 1".
        assertEquals("tone 1", latestDialog().findViewById<EditText>(R.id.file_name_input).text.toString())
        latestDialog().findViewById<View>(R.id.button_save).performClick()
        settle(1500)
        // Row 7 is the source, so the saved file is the next row, 8.
        val row = store.row(8)
        assertEquals("tone 1.wav", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Saves go pending first under the app's own folder in Music, and the row is published
        // once the bytes are written.
        assertEquals("Music/com.ralroza.musiccutter/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(0, row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        // The 500 to 2500 selection lasts 2000 ms; the check allows up to 70 ms more in the
        // encoded file.
        assertTrue(mp4DurationMs(store.file(8).readBytes()) in 2000L..2070L)
        assertTrue(ShadowLog.getLogs().any { it.msg == "audio_saved" })
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("splash ad asked for by") })
        assertTrue(latestDialog().findViewById<View>(R.id.button_do_nothing).isShown)
    }

    @Test
    fun saveRefusesAShortSelectionAndANameInUse() {
        val activity = open()
        // 900 ms is refused as too short, before any name dialog opens.
        activity.control.setTrim(0, 900)
        activity.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(context.getString(R.string.too_small_error), alertMessage())
        activity.control.setTrim(0, 3000)
        activity.findViewById<View>(R.id.btn_save).performClick()
        val name = latestDialog().findViewById<EditText>(R.id.file_name_input)
        assertEquals("tone 1", name.text.toString())
        // "tone" matches the source's tone.wav, so saving is refused with a toast and the dialog
        // stays up.
        name.setText("tone")
        latestDialog().findViewById<View>(R.id.button_save).performClick()
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast())
        name.setText(" ")
        // A name of only whitespace disables saving.
        assertFalse(latestDialog().findViewById<View>(R.id.button_save).isEnabled)
        // A name that matches "tone" only as a LIKE pattern is free.
        name.setText("t_ne")
        latestDialog().findViewById<View>(R.id.button_save).performClick()
        settle(1500)
        // The refusals above inserted nothing, so the first saved row is still id 8.
        assertEquals("t_ne.wav", store.row(8).getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    @Test
    fun makeDefaultRingtoneAfterSavingReturnsItsMessage() {
        val activity = open()
        save(activity)
        compose.onNodeWithText("Make default ringtone").performClick()
        // Idling delivers the ringtone choice and the result before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        val saved = Uri.parse("content://media/external/audio/media/8")
        assertEquals(saved, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))
        // The activity returns its success message as a string extra for the caller to show.
        assertEquals(context.getString(R.string.msg_success_default_ringtone), shadowOf(activity).resultIntent.getStringExtra("message_res"))
    }

    @Test
    fun aRefusedRowShowsTheWriteErrorWithoutLeavingTheProgressUp() {
        // The provider answers inserts with null, as a store that refuses the row.
        store.refuseInserts = true
        save(open())
        assertEquals(context.getString(R.string.write_error), alertMessage())
        // The error dialog replaces the saving progress, which must not stay on screen beneath it.
        assertTrue(ShadowDialog.getShownDialogs().none { it is android.app.ProgressDialog && it.isShowing })
    }

    @Test
    fun aNameWithoutExtensionIsSavedAsMp4() {
        // A folder without dots, like the device's, so that the path gives no extension either.
        val bare = writeTone(File(createTempDirectory("trim").toFile(), "bare"), 2000, 0)
        save(open(AudioCutter.createIntent(context, SoundDetail(3, 0, "a", "bare", "bare", bare.path, 2000, bare.length(), 0))))
        val row = store.row(8)
        assertEquals("bare.mp4", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Without an extension from the name or the path, the file is saved as MP4 with that MIME
        // type.
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }
}
