package com.telriro.ads.native_ad

import android.view.View

/**
 * Decorator for loading target views.
 *
 * @property sourceView A real view that will be filled with the content
 * @property wrappedView A view that will be displayed to the user
 */
internal abstract class LoadingDecorator(
    internal val sourceView: View,
    internal val wrappedView: View
) {
    /**
     * Starts showing shimmer effect
     */
    abstract fun showShimmer()

    /**
     * Stops showing shimmer effect
     */
    abstract fun showContent()
}
