package com.telriro.ads.native_ad

/**
 * PhShimmerNativeAdView calls destroy from releaseAd once the ad is released.
 */
interface NativeAd {
    /**
     * Release all resources allocated by this ad
     */
    fun destroy()

    /**
     * Get an [NativeAdView] backed by this ad
     */
    val adView: NativeAdView
}
