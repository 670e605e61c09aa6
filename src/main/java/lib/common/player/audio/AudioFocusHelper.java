package lib.common.player.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the music audio focus for one listener, which then hears each loss and
 * gain.
 */
public class AudioFocusHelper {
  private final AudioManager audioManager;
  private final AudioManager.OnAudioFocusChangeListener listener;

  public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.listener = listener;
  }

  public void requestFocus() {
    audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  public void abandonFocus() {
    audioManager.abandonAudioFocus(listener);
  }
}
