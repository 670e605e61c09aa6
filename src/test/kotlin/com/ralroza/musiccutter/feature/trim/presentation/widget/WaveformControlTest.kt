/*
 * Exercises WaveformControl under Robolectric against a tone file written into the activity's
 * cache directory. Each test starts from a control laid out at 800 by 400 pixels with that audio
 * loaded. It then drives the control with synthetic touch events or direct calls and reads back
 * the trim bounds, the undo and redo state flows and the play position. Touches go through
 * dispatchTouchEvent so the control's own listeners run. Playback is checked by letting real time
 * pass alongside the main looper's clock.
 */
package com.ralroza.musiccutter.feature.trim.presentation.widget

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import audio.SoundFile
import audio.writeTone
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WaveformControlTest {
    /**
     * setup() takes the activity through create, start and resume, so it can host a view and
     * provide cacheDir.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Built for each test instance. The fixed layout size sets the pixel-to-millisecond mapping
     * that the touch x coordinates below rely on.
     */
    private val control = WaveformControl(activity).also {
        activity.setContentView(it, ViewGroup.LayoutParams(800, 400))
        val tone = writeTone(File(activity.cacheDir, "tone.wav"), 2000, 1000)
        // The detail points SoundFile at the written tone by its path and its byte length.
        val detail = SoundDetail(1, 0, "a", "tone", "tone.wav", tone.path, 3000, tone.length(), 0)
        it.setAudio(Uri.fromFile(tone), SoundFile.create(activity, detail))
        // Idling the main looper runs whatever setAudio posted, so maxAudioMs and the markers are
        // ready before a test reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** ExoPlayer works on its own threads: real time passes along with the main looper's. */
    private fun settle(ms: Int) = repeat(ms / 10) {
        // Ten-millisecond steps: settle(300) sleeps 30 times and advances the looper clock 300 ms
        // in all, keeping the two clocks roughly in step; any remainder below 10 ms is dropped.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    /**
     * Down time and event time are 0 and y is fixed at 10, so only the action and x vary between
     * calls.
     */
    private fun View.touch(action: Int, x: Float) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    @Test
    fun markersNeverCrossAndADragIsOneUndoStep() {
        // A fresh control selects the whole sound, from 0 to maxAudioMs.
        assertEquals(0L to control.maxAudioMs, control.trimStartMs to control.trimEndMs)
        control.startMarker.touch(MotionEvent.ACTION_DOWN, 100f)
        control.startMarker.touch(MotionEvent.ACTION_MOVE, 300f)
        // Dragging far past the end marker leaves the start marker equal to trimEndMs instead of
        // crossing it.
        control.startMarker.touch(MotionEvent.ACTION_MOVE, 2000f)
        control.startMarker.touch(MotionEvent.ACTION_UP, 2000f)
        assertEquals(control.trimEndMs, control.trimStartMs)
        // The whole down-move-up gesture counts as one undo step, so a single undo below restores
        // the start of 0.
        assertTrue(control.canUndoFlow.value)

        control.undo()
        assertEquals(0L, control.trimStartMs)
        assertFalse(control.canUndoFlow.value)
        control.redo()
        assertEquals(control.trimEndMs, control.trimStartMs)
        // A drag that ends where it began records nothing, and redo stays empty.
        control.endMarker.touch(MotionEvent.ACTION_DOWN, 500f)
        control.endMarker.touch(MotionEvent.ACTION_UP, 500f)
        // This undo reverts the drag recorded above, leaving undo empty and that drag on the redo
        // stack.
        control.undo()
        assertEquals(0L, control.trimStartMs)
        assertFalse(control.canUndoFlow.value)
        assertTrue(control.canRedoFlow.value)
        // A new change drops the redo step.
        control.setTrim(500, 1500)
        assertFalse(control.canRedoFlow.value)
    }

    @Test
    fun aTapSeeksInsideTheSelection() {
        // With a selection of 1000 to 2000 ms, a tap at x=380 lands inside it, so the play
        // position becomes exactly pixelsToMs(380).
        control.setTrim(1000, 2000)
        control.waveformView.touch(MotionEvent.ACTION_DOWN, 380f)
        control.waveformView.touch(MotionEvent.ACTION_UP, 380f)
        assertEquals(control.waveformView.pixelsToMs(380), control.playPositionMsFlow.value)
        // x=700 maps beyond 2000 ms, and the seek lands on the selection end rather than past it.
        control.waveformView.touch(MotionEvent.ACTION_DOWN, 700f)
        control.waveformView.touch(MotionEvent.ACTION_UP, 700f)
        assertEquals(2000L, control.playPositionMsFlow.value)
    }

    @Test
    fun playbackStopsAtTheSelectionEnd() {
        // Selection 500 to 1000 ms. After 300 ms the player is still playing. After 1200 more ms
        // the 1000 ms end has passed, playback has stopped, and the position is back at the
        // selection start of 500.
        control.setTrim(500, 1000)
        control.playFromCurrent()
        settle(300)
        assertTrue(control.player.isPlaying)
        settle(1200)
        assertFalse(control.player.isPlaying)
        assertEquals(500L, control.playPositionMsFlow.value)
    }
}
