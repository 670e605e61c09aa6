/*
 * Re-exports the app's feedback layout id for the feedback code.
 */
package app.common.feedback;

import com.ralroza.musiccutter.R;

/**
 * Layout ids of the feedback form, over the app's R.
 */
public final class LayoutRes {
    public static final int activity_feedback = R.layout.activity_feedback;
}
