package com.ralroza.musiccutter.feature.home.presentation

import android.net.Uri
import androidx.compose.runtime.Immutable
import app.audio.AudioFile

/**
 * One file of the list, with its duration, date and size as display strings.
 */
@Immutable
data class AudioFileItem(
    val audioFile: AudioFile,
    val coverImageUri: Uri?,
    val duration: String,
    val lastModified: String,
    val size: String
) : HomeListItem {
    /**
     * The file's name: the row's headline, what search matches and what name sorting orders by.
     */
    val contentName: String
        get() = audioFile.name

    /**
     * The title tag, or the file's name for an untagged file.
     */
    val title: String
        get() = audioFile.metadata.title ?: audioFile.name
}
