package audio

import android.media.MediaFormat
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/**
 * Writes a mono 16-bit 44.1 kHz WAV file: [toneMs] of a 440 Hz tone peaking at 16000, then
 * [silenceMs] of silence. Robolectric's MediaExtractor reads its samples from that path, its
 * decoder passes them through, and its AAC encoder passes 1024-sample chunks through.
 */
fun writeTone(file: File, toneMs: Int, silenceMs: Int): File {
    val rate = 44100
    val toneSamples = toneMs * (rate / 100) / 10
    val samples = ShortArray((toneMs + silenceMs) * (rate / 100) / 10) { i ->
        if (i < toneSamples) (16000 * sin(2 * PI * 440 * i / rate)).toInt().toShort() else 0
    }
    val pcm = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        .apply { asShortBuffer().put(samples) }.array()
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(pcm.size).array()
    file.writeBytes(header + pcm)
    val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, 1)
    format.setLong(MediaFormat.KEY_DURATION, (toneMs + silenceMs) * 1000L)
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, pcm)
    ShadowMediaCodec.addEncoder(
        MediaFormat.MIMETYPE_AUDIO_AAC,
        ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) }
    )
    return file
}

/** The duration in ms that an MP4 file's mvhd box gives. */
fun mp4DurationMs(bytes: ByteArray): Long {
    val mvhd = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd")
    val box = ByteBuffer.wrap(bytes, mvhd + 16, 8)
    return box.int.let { timescale -> box.int * 1000L / timescale }
}
