package lib.common.util;

import android.content.Context;

/**
 * Records in the app's preferences whether a player screen is open and playing.
 */
public final class PlayerStatus {
  public static void setActive(Context context, boolean active) {
    context.getSharedPreferences("player_status", Context.MODE_PRIVATE).edit()
        .putBoolean("active", active).apply();
  }
}
