package com.telriro.ads.native_ad

import kotlinx.coroutines.CoroutineScope

/**
 * NativeAdsManager may decorate the view between createAdView and loadAd. loadAd can then receive
 * a shimmer wrapper as view, with the original reachable through displayView.
 */
abstract class NativeAdProvider internal constructor(
    private val phScope: CoroutineScope
) {
    /**
     * Create a view backed by the relevant provider to display ads
     *
     * @param viewType View template
     * @return [NativeAdView]
     */
    abstract fun createAdView(viewType: NativeAdViewType): NativeAdView

    /**
     * A method that triggers ad loading.
     * The [adView] will be invisible until the ad is loaded
     *
     * @param adView The instance, which was previously created with [createAdView] method
     */
    abstract suspend fun loadAd(
        adUnitId: String,
        adView: NativeAdView,
        nativeAdsCallbacks: NativeAdCallbacks
    ): NativeAd
}
