/*
 * Runs SoundFile on a generated WAV of 2 s tone followed by 1 s silence. The decoded sample count,
 * per-frame gains and duration are checked, and AAC writing is tried on a tiny range and on an
 * unwritable path.
 */
package audio

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SoundFileTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * 2000 ms of tone plus 1000 ms of silence gives the 3000 ms total that SoundDetail is given
     * and that the first test asserts.
     */
    private val tone = writeTone(File(context.cacheDir, "tone.wav"), 2000, 1000)
    private val sound = SoundFile.create(context, SoundDetail(1, 0, "a", "tone", "tone.wav", tone.path, 3000, tone.length(), 0))

    @Test
    fun decodesFrameGainsAndDuration() {
        // Samples to milliseconds: 132300 samples * 1000 / 44100 Hz = 3000.
        assertEquals(3000L, sound.numSamples * 1000L / sound.sampleRate)
        assertEquals(130, sound.numFrames)
        // The tone peaks at 16000, whose square root is 126; the silence gives 0.
        assertEquals(126, sound.frameGains[10])
        assertEquals(0, sound.frameGains[120])
    }

    @Test
    fun aRangeShorterThanAFrameIsWritten() {
        val out = File(context.cacheDir, "short.m4a")
        // Start and end are the same value, so the requested range holds less than one frame, yet
        // output must still be produced.
        sound.writeAacRange(out, 1f, 1f)
        assertTrue(out.length() > 0)
    }

    @Test(expected = IOException::class)
    fun aFileThatCannotBeWrittenThrows() {
        // Nothing creates the missing folder under cacheDir, so opening the output file fails.
        sound.writeAacRange(File(context.cacheDir, "missing/cut.m4a"), 0f, 1f)
    }
}
