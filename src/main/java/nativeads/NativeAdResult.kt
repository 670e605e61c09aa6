package nativeads

import com.applovin.mediation.MaxAd
import com.telriro.ads.native_ad.NativeAd
import com.telriro.ads.native_ad.NativeAdView

/**
 * Wraps a loaded AppLovin native ad together with its view.
 */
internal class NativeAdResult(
    private val adView: NativeAdView,
    val nativeAd: MaxAd
) : NativeAd {

    override fun getAdView(): NativeAdView {
        return adView
    }

    /**
     * Nothing held by the wrapped ad or view is released here.
     */
    override fun destroy() {
        // Do nothing
    }
}
