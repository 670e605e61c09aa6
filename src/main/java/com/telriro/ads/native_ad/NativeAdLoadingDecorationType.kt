package com.telriro.ads.native_ad

/**
 * Specify the type of decoration that will be applied to the [NativeAdView] before loading the ad
 */
enum class NativeAdLoadingDecorationType {
    /**
     * No decoration will be applied to the [NativeAdView]
     */
    NONE,

    /**
     * A shimmer effect will be applied to the [NativeAdView]
     */
    SHIMMER
}
