/*
 * Runs a song from the home list through the trim screen and back. The test seeds one music row in
 * a fake MediaStore and builds HomeActivity; a tap on the song starts the trim screen for result.
 * That intent is replayed into a built AudioCutter, the selection is saved with the prefilled name
 * and the after-save dialog is dismissed. The trim screen's result is then handed back to home,
 * which must show the save message.
 */
package com.ralroza.musiccutter.feature.trim.presentation

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import audio.writeTone
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.HomeActivity
import com.ralroza.musiccutter.feature.trim.presentation.widget.WaveformControl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTrimTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Real sleeps beside main looper steps, as decoding and saving run on their own threads:
     * settle(1000) is 100 rounds of 10 ms.
     */
    private fun settle(ms: Int) = repeat(ms / 10) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun aSongTappedOnHomeIsTrimmedAndHomeShowsTheResult() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granted before home starts, so it lists files without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Registered before HomeActivity is built, so its first query reaches this store.
        val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val music = File(Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
        // Home hands over the song's content URI, whose data the trim screen copies to decode.
        val tone = writeTone(File(music, "tone.wav"), 2000, 1000, File(app.cacheDir, "source"))
        // is_music puts the row in the Music folder, and the title tone is what the trim screen
        // shows.
        store.add(ContentValues().apply {
            put("_data", tone.path); put("_display_name", "tone.wav"); put("title", "tone")
            put("duration", 3000); put("_size", tone.length()); put("date_modified", 100); put("is_music", 1)
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Half a second for home to load its listing off the main thread.
        settle(500)
        // Matched as a substring, in case the name appears with other text in the same node.
        compose.onNodeWithText("tone.wav", substring = true).performClick()

        // Robolectric records the started activity without running it, so the test takes the
        // intent to launch the trim screen itself.
        val trimIntent = shadowOf(home).nextStartedActivityForResult.intent
        val trim = Robolectric.buildActivity(AudioCutter::class.java, trimIntent).setup().get()
        settle(1000)
        // The trim screen decoded the copied data: its end is 3019 ms, not the row's 3000.
        assertEquals(3019L, trim.findViewById<WaveformControl>(R.id.waveform_control).trimEndMs)
        trim.findViewById<View>(R.id.btn_save).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_save).performClick()
        settle(1500)
        // Closing the after-save dialog without an action finishes the trim screen with its result
        // set.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_do_nothing).performClick()

        // Hands the trim screen's recorded code and data back to home as the result of its
        // request.
        shadowOf(home).receiveResult(trimIntent, shadowOf(trim).resultCode, shadowOf(trim).resultIntent)
        settle(500)
        // Home turns the result into its confirmation message.
        compose.onNodeWithText("The file was saved").assertExists()
    }
}
