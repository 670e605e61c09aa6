/*
 * Re-exports two of the app's colour resource ids under fixed names for the feedback code.
 */
package app.common.feedback;

import com.ralroza.musiccutter.R;

/**
 * Colour ids of the feedback form, over the app's R.
 */
public final class ColorRes {
    public static final int toolbar_bg = R.color.toolbar_bg;
    public static final int transparent = R.color.transparent;
}
