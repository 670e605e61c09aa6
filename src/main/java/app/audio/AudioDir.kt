/*
 * Describes a directory of audio files as an AudioItem, with file counts, total durations and a
 * modification date.
 */
package app.audio

import androidx.compose.runtime.Immutable
import java.util.Date

@Immutable
data class AudioDir(val relativePath: String, override val name: String, val audioFileCount: Int, val totalAudioDurationMs: Long, val pathAudioFileCount: Int, val pathTotalAudioDurationMs: Long, override val lastModified: Date) : AudioItem {
    /**
     * Sorting by duration uses totalAudioDurationMs, not pathTotalAudioDurationMs.
     */
    override val durationMs get() = totalAudioDurationMs
}
