/*
 * Four VirtualAudioFolder values; @Immutable lets Compose treat them as stable.
 */
package com.ralroza.musiccutter.feature.home.domain

import androidx.compose.runtime.Immutable
import app.audio.VirtualAudioFolder

@Immutable
enum class VirtualAudioFolderAll : VirtualAudioFolder {
    Music,
    Ringtones,
    Podcasts,
    Alarms,
}
