package controller

import android.content.Context
import android.media.AudioManager

/**
 * Holds the screen's audio focus: pause() takes it, which pauses the other players, and the
 * listener hears when another player takes it back; stop() gives it up.
 */
class PlaybackController(context: Context, private val listener: AudioManager.OnAudioFocusChangeListener) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Suppress("DEPRECATION")
    fun pause() {
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    @Suppress("DEPRECATION")
    fun stop() {
        audioManager.abandonAudioFocus(listener)
    }
}
