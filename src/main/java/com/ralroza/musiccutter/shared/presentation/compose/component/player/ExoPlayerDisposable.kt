/*
 * Adapts an ExoPlayer to a DisposableEffect result, releasing the player when the effect leaves or
 * its keys change.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
