package lib.common.player;

import com.ralroza.musiccutter.R;

/**
 * String ids of the player screen, over the app's R.
 */
public final class Strings {
  public static final int msg_error_create_player = R.string.msg_error_create_player;
}
