package com.telriro.ads.native_ad

/**
 * PhShimmerNativeAdView calls destroy from releaseAd once the ad is released.
 */
interface NativeAd2 {
    /**
     * Release all resources allocated by this ad
     */
    fun destroy()

    /**
     * Get an [NativeAdView2] backed by this ad
     */
    val adView: NativeAdView2
}
