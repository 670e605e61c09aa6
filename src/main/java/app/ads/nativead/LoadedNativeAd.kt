/*
 * Wraps a loaded AdMob NativeAd with the view holder it was bound to; destroy releases the ad.
 */
package app.ads.nativead

import com.google.android.gms.ads.nativead.NativeAd
import com.telriro.ads.native_ad.f
import com.telriro.ads.native_ad.g

internal class LoadedNativeAd(private val nativeAdView: g, private val nativeAd: NativeAd) : f {
    override fun a(): g = nativeAdView
    override fun destroy() {
        nativeAd.destroy()
    }
}
