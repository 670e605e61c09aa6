package controller

import android.content.Context
import android.media.AudioManager
import lib.common.player.audio.AudioFocusHelper

/**
 * Holds the screen's audio focus: pause() takes it, which pauses the other players, and the
 * listener hears when another player takes it back; stop() gives it up.
 */
class PlaybackController(context: Context, listener: AudioManager.OnAudioFocusChangeListener) : AudioFocusHelper(context, listener) {
    fun pause() = requestFocus()

    fun stop() = abandonFocus()
}
