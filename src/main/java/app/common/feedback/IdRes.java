/*
 * Re-exports the app's view and menu ids for the feedback screen, so that code reads them here
 * instead of from the app's R. The values are the app's own ids.
 */
package app.common.feedback;

import com.ralroza.musiccutter.R;

/**
 * View and menu item ids of the feedback form, over the app's R.
 */
public final class IdRes {
    public static final int toolbar = R.id.toolbar;
    public static final int fab = R.id.fab;
    public static final int et_feedback = R.id.et_feedback;
    public static final int et_name = R.id.et_name;
    public static final int et_email = R.id.et_email;
    public static final int til_feedback = R.id.til_feedback;
    public static final int til_name = R.id.til_name;
    public static final int til_email = R.id.til_email;
    public static final int app_bar = R.id.app_bar;
    public static final int action_send_feedback = R.id.action_send_feedback;
}
