/*
 * Reduces an app bar's stream of offsets to three states and calls onStateChanged only when the
 * state differs from the last one reported.
 */
package app.common.feedback;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns an app bar's offsets into states and reports each change of state: 0 expanded,
 * 1 collapsed, 2 in between.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * The state starts outside 0..2, so the very first offset always reports a state.
     */
    private int state = -1;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // With a scroll range of 300, an offset of -300 or beyond gives 1, and -150 gives 2.
        int newState = verticalOffset == 0 ? 0
                : -verticalOffset >= appBarLayout.getTotalScrollRange() ? 1 : 2;
        if (newState != state) {
            state = newState;
            onStateChanged(appBarLayout, newState);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);
}
