package lib.common.player;

import com.ralroza.musiccutter.R;

/**
 * Layout ids of the player screen, over the app's R.
 */
public final class Layouts {
  public static final int activity_music_player = R.layout.activity_music_player;
}
