/*
 * Pairs an ad's root view with its binder and optional loading decorator.
 */
package com.telriro.ads.native_ad

import android.view.View

class NativeAdView internal constructor(
    internal val view: View,
    internal val viewBinder: ViewBinder,
    internal val loadingDecorator: LoadingDecorator? = null,
) {
    /**
     * Prefers the decorator's sourceView and falls back to view when no decorator is set.
     */
    internal val displayView: View
        get() = loadingDecorator?.sourceView ?: view
}
