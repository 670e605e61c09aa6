/*
 * Full-screen player for one track, passed in as a SoundDetail extra. onCreate creates the
 * MediaPlayer, then wires the progress view, the play/pause button and the focus helper. It then
 * starts playback and marks PlayerStatus active; onDestroy undoes each of these steps.
 * startPlayback and pausePlayback keep the player, progress view and button in step. Clicks, focus
 * changes and drags on the progress view all go through them or through seekTo. When the track
 * ends, the activity finishes.
 */
package com.ralroza.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.musiccutter.R;
import com.ralroza.musicplayer.model.SoundDetail;
import com.ralroza.musicplayer.widget.MaskProgressView;
import com.ralroza.musicplayer.widget.PlayPauseView;
import com.ralroza.widget.MarqueeTextView;

import java.io.File;

import lib.common.player.audio.AudioFocusHelper;
import lib.common.player.listener.OnProgressDraggedListener;
import lib.common.util.PlayerStatus;

public class MusicPlayer extends AppCompatActivity
    implements MediaPlayer.OnCompletionListener, View.OnClickListener, OnProgressDraggedListener,
    AudioManager.OnAudioFocusChangeListener {
  /**
   * Null when creation failed; onDestroy uses this to decide whether there is anything to release.
   */
  public MediaPlayer mediaPlayer;
  public MaskProgressView maskProgressView;
  public PlayPauseView playPauseView;
  public AudioFocusHelper audioFocusHelper;
  /**
   * Set only when a focus loss paused running playback, so a regain resumes only then and not
   * after a user pause.
   */
  public boolean pausedByFocus;

  /**
   * SoundDetail is Parcelable, so it travels in the intent extra that onCreate reads back.
   */
  public static void launch(Context context, SoundDetail detail) {
    Intent intent = new Intent(context, MusicPlayer.class).putExtra("song_detail", detail);
    context.startActivity(intent);
  }

  @Override
  public void finish() {
    super.finish();
    // 0, 0 turns off the exit animation.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onProgressDragged(int newPositionMillis) {
    // The dragged position is in milliseconds, the same unit as the progress view's maximum.
    mediaPlayer.seekTo(newPositionMillis);
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // Focus-loss constants are negative (loss, transient loss, can-duck) and gains are positive,
    // so every kind of loss pauses, including ducking.
    if (focusChange <= 0) {
      // lost focus
      if (mediaPlayer.isPlaying()) {
        pausedByFocus = true;
        pausePlayback();
      }
    } else {
      // regain focus
      if (pausedByFocus) {
        pausedByFocus = false;
        // Avoids calling start again if playback was already resumed some other way.
        if (!mediaPlayer.isPlaying()) {
          startPlayback();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (mediaPlayer.isPlaying()) {
      pausePlayback();
    } else {
      startPlayback();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // Finishing at the end of the track lets onDestroy stop and release the player.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_player);

    SoundDetail songDetail = getIntent().getParcelableExtra("song_detail");
    // A missing extra and a failed create both end here, before any view, listener or focus helper
    // is set up.
    if (songDetail == null || !prepare(songDetail)) {
      Toast.makeText(this, R.string.msg_error_create_player, Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    mediaPlayer.setOnCompletionListener(this);

    maskProgressView = findViewById(R.id.mask_progress_view);
    maskProgressView.setCoverImage(songDetail.getCoverUri());
    maskProgressView.setMaxMillis((int) songDetail.getDuration());
    maskProgressView.setOnProgressDraggedListener(this);

    ((MarqueeTextView) findViewById(R.id.track_name)).setText(songDetail.getTitle());
    ((MarqueeTextView) findViewById(R.id.track_artist)).setText(songDetail.getArtist());

    playPauseView = findViewById(R.id.mp_button);
    playPauseView.setOnClickListener(this);

    // Must exist before startPlayback, which requests focus through it.
    audioFocusHelper = new AudioFocusHelper(this, this);

    startPlayback();

    PlayerStatus.setActive(this, true);
  }

  @Override
  public void onDestroy() {
    // mediaPlayer is null when creation failed, and then audioFocusHelper was never created, so
    // both are skipped together.
    if (mediaPlayer != null) {
      // Focus is given up before the player is stopped and released.
      audioFocusHelper.abandonFocus();

      mediaPlayer.stop();
      mediaPlayer.release();

      PlayerStatus.setActive(this, false);
    }
    super.onDestroy();
  }

  public final boolean prepare(SoundDetail songDetail) {
    if (songDetail.getId() == -1) {
      File file = new File(songDetail.getPath());
      mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
    } else {
      mediaPlayer = MediaPlayer.create(this, Uri.parse(songDetail.getUri()));
    }
    // MediaPlayer.create returns an already prepared player or null, so start can be called right
    // away when this is true.
    return mediaPlayer != null;
  }

  public final void pausePlayback() {
    mediaPlayer.pause();
    maskProgressView.pause();
    playPauseView.pause();
  }

  public final void startPlayback() {
    // Focus is requested on every start, including resumes after a pause.
    audioFocusHelper.requestFocus();
    mediaPlayer.start();
    maskProgressView.start();
    playPauseView.play();
  }

  @Override
  public void onProgressDragging(int position) {
  }
}
