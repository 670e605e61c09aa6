/*
 * Converts an AudioFile into the trim feature's SoundDetail.
 */
package app.audio

import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail

fun AudioFile.toSoundDetail(): SoundDetail {
    // A missing artist becomes empty text, a missing title falls back to the file name, and the
    // date is passed as epoch milliseconds.
    return SoundDetail(
        metadata.id,
        metadata.albumId,
        metadata.artist.orEmpty(),
        metadata.title ?: name,
        name,
        uri,
        metadata.durationMs,
        metadata.sizeInBytes,
        metadata.lastModified.time,
    )
}
