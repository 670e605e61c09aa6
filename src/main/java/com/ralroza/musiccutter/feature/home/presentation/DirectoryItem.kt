/*
 * Shared shape of home-list directory entries: the directory and its path audio file count.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.Immutable
import app.audio.AudioItem

@Immutable
sealed interface DirectoryItem : HomeListItem {
    val dir: AudioItem
    val pathAudioFileCount: Int
}
