package com.telriro.ads.native_ad

import com.telriro.ads.AdErrorCode

/**
 * NativeAdsManager wraps an optional instance and forwards each event after its own logging,
 * timing and analytics.
 */
interface NativeAdCallbacks {
    /**
     * The ad started loading
     */
    fun onLoadingStarted(adView: NativeAdView)

    /**
     * The ad has completed loading
     */
    fun onLoadingCompleted(nativeAd: NativeAd)

    /**
     * The ad failed to load
     */
    fun onLoadingFailed(adView: NativeAdView, error: AdErrorCode)

    /**
     * The user clicked on the ad
     */
    fun onAdClicked()

    /**
     * The ad has rendered on the screen in a viewable state.
     */
    fun onAdImpression()
}
