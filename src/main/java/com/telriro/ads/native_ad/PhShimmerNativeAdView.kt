/*
 * Provides a layout-declared shimmer ad container that loads a native ad sized by its XML
 * attribute. The size is fixed in init and decides the minimum height. It is also passed to the
 * app-wide native ad loader in loadAdViewInfo. The loaded ad is kept in nativeAd so that releaseAd
 * can destroy it.
 */
package com.telriro.ads.native_ad

import android.content.Context
import android.util.AttributeSet
import com.telriro.ads.ShimmerBaseAdView
import com.telriro.premiumhelper.DimenIds
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.StyleableIds

class PhShimmerNativeAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShimmerBaseAdView(context, attrs, defStyleAttr) {

    private val adViewSize: NativeAdViewType
    var nativeAd: NativeAd? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.PhShimmerNativeAdView)
        // An attribute value of 1 selects MEDIUM. Any other value, including the default 0 when
        // the attribute is absent, selects SMALL.
        adViewSize = if (ta.getInt(StyleableIds.PhShimmerNativeAdView_native_ad_size, 0) == 1) {
            NativeAdViewType.MEDIUM
        } else {
            NativeAdViewType.SMALL
        }
        // The TypedArray must be recycled once the size has been read.
        ta.recycle()
    }

    override fun releaseAd() {
        nativeAd?.destroy()
    }

    override fun getMinHeight(): Int {
        return when (adViewSize) {
            NativeAdViewType.SMALL -> context.resources.getDimensionPixelSize(DimenIds.ph_native_ad_small_min_height)
            NativeAdViewType.MEDIUM -> context.resources.getDimensionPixelSize(DimenIds.ph_native_ad_medium_min_height)
        }
    }

    override suspend fun loadAdViewInfo(): ShimmerBaseAdView.AdViewInfo? {
        try {
            nativeAd = PremiumHelper.getInstance().adManager.nativeAdLoader.loadNativeAdView(
                adViewSize,
                NativeAdLoadingDecorationType.NONE
            )
        } catch (e: Exception) {
            return null
        }

        try {
            // Passes the ad's root view, with both other AdViewInfo fields null.
            return nativeAd?.let { ShimmerBaseAdView.AdViewInfo(it.adView.view, null, null) }
        } catch (_: Exception) {}

        return null
    }
}
