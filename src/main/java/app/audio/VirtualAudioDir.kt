/*
 * Immutable record of one virtual audio folder with its file counts and durations, exposed to
 * callers as an AudioItem.
 */
package app.audio

import androidx.compose.runtime.Immutable

import java.util.Date

@Immutable
data class VirtualAudioDir(
    val folder: VirtualAudioFolder,
    override val name: String,
    val audioFileCount: Int,
    val totalAudioDurationMs: Long,
    val pathAudioFileCount: Int,
    val pathTotalAudioDurationMs: Long,
    override val lastModified: Date,
) : AudioItem {
    /**
     * Uses totalAudioDurationMs, not pathTotalAudioDurationMs, as the AudioItem duration.
     */
    override val durationMs: Long get() = totalAudioDurationMs
}
