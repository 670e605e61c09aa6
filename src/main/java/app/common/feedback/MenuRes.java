/*
 * Re-exports the app's feedback menu id for the feedback code.
 */
package app.common.feedback;

import com.ralroza.musiccutter.R;

/**
 * Menu ids of the feedback form, over the app's R.
 */
public final class MenuRes {
    public static final int feedback = R.menu.feedback;
}
