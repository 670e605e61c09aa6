package com.telriro.ads.native_ad

/**
 * Specify the type of used template of the [NativeAdView]
 */
enum class NativeAdViewType {
    /**
     * SMALL is also what PhShimmerNativeAdView uses for any native_ad_size attribute value other
     * than 1.
     */
    SMALL,
    MEDIUM
}
