/*
 * Loads one small native ad view with a shimmer loading decoration through a new loader from the
 * shared native ad controller, adds it to nativeAdViews and logs any exception instead of
 * rethrowing it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.ads.native_ad.NativeAdLoadingDecorationType
import com.telriro.ads.native_ad.NativeAdViewType
import com.telriro.premiumhelper.PremiumHelper
import logging.Logger

suspend fun AdLoader.loadNativeAdAt(index: Int) {
    try {
        val nativeAd = PremiumHelper.getInstance().getNativeAdController()
            .createLoader()
            .loadNativeAdView(
                NativeAdViewType.SMALL,
                NativeAdLoadingDecorationType.SHIMMER
            )
        nativeAdViews.add(nativeAd.adView.get())
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    }finally {
        // Runs even when loading fails, so the next index is still attempted.
        loadNativeAd(index + 1)
    }
}
