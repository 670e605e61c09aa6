/*
 * Opens a sound for trimming and exports a span of it. create decodes the source file, first
 * copying its content into the cache when the path cannot be read. writeTo encodes the span to a
 * temporary M4A with writeAacRange, then streams it to the caller and reports progress by bytes
 * copied.
 */
package audio

import android.content.Context
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import com.ralroza.musiccutter.model.CheapSoundFile
import java.io.File
import java.io.OutputStream

/**
 * The trim screen's sound: the tree's decoder, opened from a [SoundDetail], that writes a range
 * of it, as AAC in MP4, to a stream.
 */
class SoundFile private constructor() : CheapSoundFile() {

    /**
     * Writes startMs..endMs to out and closes it; the listener gets the fraction copied and
     * stops the copy by returning false.
     */
    fun writeTo(out: OutputStream?, startMs: Int, endMs: Int, listener: (Float) -> Boolean) {
        // The range is encoded into a temporary file first, so its size is known and progress can
        // be given as a fraction.
        val encoded = File.createTempFile("trim", ".m4a")
        try {
            // Milliseconds become seconds, so 1500 and 4000 give 1.5f and 4f.
            writeAacRange(encoded, startMs / 1000f, endMs / 1000f)
            val total = encoded.length().toFloat()
            requireNotNull(out).use { stream ->
                encoded.inputStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    var copied = 0L
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        stream.write(buffer, 0, count)
                        copied += count
                        // Progress is bytes copied over the file size, so one 64 KiB buffer of a
                        // 256 KiB file gives 0.25. An empty file ends the loop at once, without
                        // calling the listener.
                        if (!listener(copied / total)) break
                    }
                }
            }
        } finally {
            encoded.delete()
        }
    }

    companion object {
        /**
         * Decodes the sound's file, or a copy of its content when its path can't be read. Throws
         * when neither can be read or it holds no audio track.
         */
        fun create(context: Context, soundDetail: SoundDetail): SoundFile {
            var file = soundDetail.file
            if (!file.canRead()) {
                // Every fallback copy reuses the same cache file name and overwrites the previous
                // copy.
                file = File(context.cacheDir, "source")
                requireNotNull(context.contentResolver.openInputStream(soundDetail.uri)).use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
            return SoundFile().apply { decode(file) }
        }
    }
}
