package com.telriro.ads.native_ad

/**
 * Specify the type of decoration that will be applied to the [NativeAdView2] before loading the ad
 */
enum class NativeAdLoadingDecorationType {
    /**
     * No decoration will be applied to the [NativeAdView2]
     */
    NONE,

    /**
     * A shimmer effect will be applied to the [NativeAdView2]
     */
    SHIMMER
}
