/*
 * Drives the MusicPlayer activity under Robolectric, starting it through MusicPlayer.launch and
 * then building it from the intent that launch started. ShadowMediaPlayer only plays sources
 * registered with addMediaInfo, so the launch helper decides whether the sound is playable. A PNG
 * cover is registered on the content resolver under the detail's coverUri. The tests check the
 * shown title, artist and cover, the play/pause button, seeking by touch, audio focus handling,
 * and finishing when playback ends.
 */
package com.ralroza.musicplayer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.ralroza.musiccutter.R
import com.ralroza.musicplayer.model.SoundDetail
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    /**
     * Plain host activity that calls launch; its shadow records the intent it starts.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Starts the player as MusicPlayer.launch does, on a file the run places (or not) on the device,
     * played by its path (id -1) or by its MediaStore content URI.
     */
    private fun launch(place: Boolean = true, id: Int = -1): MusicPlayer {
        val file = File(host.filesDir, "song.mp3")
        val detail = SoundDetail(id, "The Artist", "The Title", file.path, 3000)
        if (place) {
            // The file only has to exist. The shadow player takes its 3000 ms duration from the
            // registered MediaInfo, not from these bytes.
            file.writeBytes(ByteArray(64))
            val uri = if (id == -1) Uri.fromFile(file) else Uri.parse(detail.uri)
            // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, matching the
            // detail's 3000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, uri), ShadowMediaPlayer.MediaInfo(3000, 0))
        }
        // A 4x4 bitmap compressed to PNG, so the test can later recognise this cover by its width
        // of 4.
        val cover = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(host.contentResolver).registerInputStream(Uri.parse(detail.coverUri), ByteArrayInputStream(cover.toByteArray()))
        MusicPlayer.launch(host, detail)
        // Builds the player from the intent launch started, taking it through create, start and
        // resume.
        return Robolectric.buildActivity(MusicPlayer::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun opensAndPlaysTheSoundWithItsTitleArtistAndCover() {
        val player = launch()
        assertTrue(player.mediaPlayer.isPlaying)
        assertEquals("The Title", player.requireViewById<TextView>(R.id.track_name).text)
        assertEquals("The Artist", player.requireViewById<TextView>(R.id.track_artist).text)
        // While the sound plays, the button offers Pause.
        assertEquals("Pause", player.requireViewById<TextView>(R.id.mp_button).text)
        assertEquals(4, (player.maskProgressView.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun aMediaStoreSoundPlaysByItsContentUri() {
        assertTrue(launch(id = 5).mediaPlayer.isPlaying)
    }

    @Test
    fun aSoundThatCannotBePlayedShowsTheMessageAndCloses() {
        // Without addMediaInfo the shadow player cannot open the source, so the activity shows
        // msg_error_create_player and finishes.
        val player = launch(place = false)
        assertEquals(player.getString(R.string.msg_error_create_player), ShadowToast.getTextOfLatestToast())
        assertTrue(player.isFinishing)
    }

    @Test
    fun theButtonPausesAndPlays() {
        val player = launch()
        val button = player.requireViewById<TextView>(R.id.mp_button)
        button.performClick()
        assertFalse(player.mediaPlayer.isPlaying)
        assertEquals("Play", button.text)
        button.performClick()
        assertTrue(player.mediaPlayer.isPlaying)
    }

    @Test
    fun draggingTheProgressSeeks() {
        val player = launch()
        val view = player.maskProgressView
        val now = SystemClock.uptimeMillis()
        // Down at a quarter of the width and up at half. The seek follows the up position, so 0.5
        // × 3000 ms = 1500 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width / 4f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.width / 2f, 1f, 0))
        // Idles the main looper so any work the touch posted has run before the position is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1500, player.mediaPlayer.currentPosition)
    }

    @Test
    fun focusLossPausesAndItsReturnResumesButNotAUsersPause() {
        val player = launch()
        val focus = shadowOf(host.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        // A transient loss pauses the sound, and the following gain resumes it because the pause
        // came from focus.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.mediaPlayer.isPlaying)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.mediaPlayer.isPlaying)
        // This pause comes from the user, so after a loss and a gain the player stays paused.
        player.requireViewById<TextView>(R.id.mp_button).performClick()
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.mediaPlayer.isPlaying)
    }

    @Test
    fun finishesWhenPlaybackCompletesWithNoAnimation() {
        val player = launch()
        // Advancing the clock 3000 ms lets the shadow player reach the end of the 3000 ms sound
        // and report completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(player.isFinishing)
        // Zero resource ids mean no enter or exit transition animation is pending as the activity
        // finishes.
        assertEquals(0, shadowOf(player).pendingTransitionEnterAnimationResourceId)
        assertEquals(0, shadowOf(player).pendingTransitionExitAnimationResourceId)
    }
}
