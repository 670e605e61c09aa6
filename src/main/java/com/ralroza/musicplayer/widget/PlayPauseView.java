package com.ralroza.musicplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ralroza.musiccutter.R;

/**
 * The player's play/pause button; its word names what a tap does next.
 */
public class PlayPauseView extends AppCompatButton {
  public PlayPauseView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void play() {
    setText(R.string.player_pause);
  }

  public void pause() {
    setText(R.string.player_play);
  }
}
