/*
 * One VirtualAudioFolder value, Recordings, marked @Immutable for Compose stability.
 */
package com.ralroza.musiccutter.feature.home.domain

import androidx.compose.runtime.Immutable
import app.audio.VirtualAudioFolder

@Immutable
enum class VirtualAudioFolderS : VirtualAudioFolder {
    Recordings
}
