package lib.common.player;

import com.ralroza.musiccutter.R;

/**
 * View ids of the player screen, over the app's R.
 */
public final class ViewIds {
  public static final int mask_progress_view = R.id.mask_progress_view;
  public static final int track_name = R.id.track_name;
  public static final int track_artist = R.id.track_artist;
  public static final int mp_button = R.id.mp_button;
}
