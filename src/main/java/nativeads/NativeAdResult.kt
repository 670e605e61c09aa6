package nativeads

import com.applovin.mediation.MaxAd
import com.telriro.ads.native_ad.NativeAd2
import com.telriro.ads.native_ad.NativeAdView2

/**
 * Wraps a loaded AppLovin native ad together with its view.
 */
internal class NativeAdResult(
    private val adView: NativeAdView2,
    val nativeAd: MaxAd
) : NativeAd2 {

    override fun getAdView(): NativeAdView2 {
        return adView
    }

    /**
     * Nothing held by the wrapped ad or view is released here.
     */
    override fun destroy() {
        // Do nothing
    }
}
