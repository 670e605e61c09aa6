package app.audio

import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail

fun AudioFile.toSoundDetail(): SoundDetail {
    return SoundDetail(
        id = metadata.id,
        albumId = metadata.albumId,
        artist = metadata.artist.orEmpty(),
        title = metadata.title ?: name,
        displayName = name,
        contentUri = uri,
        durationMs = metadata.durationMs,
        sizeInBytes = metadata.sizeInBytes,
        dateModified = metadata.lastModified.time,
    )
}
