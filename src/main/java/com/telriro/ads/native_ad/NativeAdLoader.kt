package com.telriro.ads.native_ad

/**
 * NativeAdsManager's implementation throws RuntimeException for premium users, forbidden native
 * ads or a blank ad unit id.
 */
interface NativeAdLoader {
    /**
     * Load new native ad and prepare the view depending on parameters
     *
     * @param viewType View template
     * @param decorationType decoration that will be applied before ad loading
     */
    suspend fun loadNativeAdView(
        viewType: NativeAdViewType,
        decorationType: NativeAdLoadingDecorationType
    ): NativeAd
}
