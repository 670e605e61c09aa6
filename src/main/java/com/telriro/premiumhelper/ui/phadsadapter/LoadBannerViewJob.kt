/*
 * Switches to the main thread to inflate and measure a banner into viewRef, logging rather than
 * rethrowing any exception; if inflation throws, viewRef keeps whatever it held before.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

suspend fun AdLoader.loadBannerViewJob(viewRef: Ref.ObjectRef<View>) {
    try {
        withContext(Dispatchers.Main) {
            inflateBannerView(viewRef)
        }
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    }
}
