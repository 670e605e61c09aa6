/*
 * Pairs a real audio directory with its file counts and preformatted duration and date strings, as
 * one directory entry of the home list.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.Immutable
import app.audio.AudioDir

@Immutable
data class AudioDirItem(
    override val dir: AudioDir,
    val audioFileCount: Int,
    val totalAudioDuration: String,
    override val pathAudioFileCount: Int,
    val pathTotalAudioDuration: String,
    val lastModified: String
) : DirectoryItem
