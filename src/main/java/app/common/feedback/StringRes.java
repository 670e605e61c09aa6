/*
 * Re-exports three of the app's string ids for the feedback screen's messages and its empty-field
 * check.
 */
package app.common.feedback;

import com.ralroza.musiccutter.R;

/**
 * String ids of the feedback form, over the app's R.
 */
public final class StringRes {
    public static final int thank_you_for_your_feedback = R.string.thank_you_for_your_feedback;
    public static final int ok = R.string.ok;
    public static final int not_be_empty = R.string.not_be_empty;
}
