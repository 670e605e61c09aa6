/*
 * Inflates small or medium native-ad layouts and loads AdMob native ads into them. A view holder
 * from a() is passed to the suspending b(), which starts an AdLoader and waits on its listener. A
 * successful load binds the ad's assets into the holder's view, informs the optional callbacks and
 * resumes with a LoadedNativeAd; a failure resumes with a RuntimeException instead.
 */
package app.ads.nativead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telriro.ads.AdType
import com.telriro.ads.native_ad.NativeAdViewType
import com.telriro.ads.native_ad.a_2
import com.telriro.ads.native_ad.c
import com.telriro.ads.native_ad.f
import com.telriro.ads.native_ad.g
import com.telriro.ads.native_ad.h
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.R
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger

internal class NativeAdManager(phScope: CoroutineScope, val applicationContext: Context, val analytics: Analytics) : c(phScope) {
    override fun a(viewType: NativeAdViewType): g {
        val inflater = LayoutInflater.from(applicationContext)
        // The when has no else branch, so each new NativeAdViewType needs its own layout here
        // before this compiles.
        val layoutId = when (viewType) {
            NativeAdViewType.SMALL -> R.layout.ph_small_native_ad_layout
            NativeAdViewType.MEDIUM -> R.layout.ph_medium_native_ad_layout
        }
        // Inflated with no parent, so the root is not attached anywhere and gets no layout params
        // from a container.
        val root = inflater.inflate(layoutId, null)
        // The binder records the layout id and each asset view's id; bindNativeAdView later looks
        // the views up through it.
        val viewBinder = h.a_2(applicationContext).e(layoutId).h(R.id.primary).b(R.id.secondary)
            .d(R.id.icon).f(R.id.media_view).g(R.id.rating_bar)
            .c(R.id.cta).a()
        return g(root, viewBinder)
    }

    override suspend fun b(
        adUnitId: String,
        adView: g,
        nativeAdsCallbacks: a_2?
    ): f {
        // Suspends until loadNativeAd's listener resumes the continuation, either with the wrapped
        // ad or with the load error as an exception.
        return suspendCancellableCoroutine { continuation ->
            loadNativeAd(adUnitId, adView, continuation, nativeAdsCallbacks)
        }
    }

    /**
     * The continuation may be null, in which case results reach only the callbacks.
     */
    private fun loadNativeAd(
        adUnitId: String,
        adView: g,
        continuation: CancellableContinuation<f>?,
        callbackAds: a_2?
    ) {
        val adLoader = AdLoader.Builder(applicationContext, adUnitId).forNativeAd { nativeAd ->
            Logger.log("[NativeAdManager] AdMob onAdLoaded")
            val nativeAdInner = LoadedNativeAd(adView, nativeAd)
            // Each paid event is reported with the ad unit, the NATIVE type, the value and the
            // mediation adapter class name, which is null when responseInfo is missing.
            nativeAd.setOnPaidEventListener { adValue ->
                val data = com.telriro.ads.c.a_2.a(
                    adUnitId,
                    AdType.NATIVE,
                    adValue,
                    nativeAd.responseInfo?.mediationAdapterClassName
                )
                analytics.M(data)
            }

            // Binding runs before the callbacks and the resume, so whoever receives the ad gets a
            // view already filled with its assets.
            bindNativeAdView(adView.c(), adView.d(), nativeAd = nativeAd)
            callbackAds?.b(nativeAdInner)
            continuation?.resume(nativeAdInner)
        }.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                Logger.log("[NativeAdManager] AdMob onAdClicked")
                callbackAds?.onAdClicked()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.error("[NativeAdManager] AdMob native ad loading failed. Error - " + error.message)
                // The failure reaches the callbacks with the holder and the error message passed
                // through d.k, then the awaiting coroutine gets it as a RuntimeException.
                callbackAds?.a(adView, com.telriro.ads.d.k(error.message))
                continuation?.resumeWithException(RuntimeException(error.message))
            }

            override fun onAdImpression() {
                Logger.log("[NativeAdManager] AdMob onAdImpression")
                callbackAds?.onAdImpression()
            }
        }).build()
        Logger.log("[NativeAdManager] AdMob start ad loading. AdUnitId=$adUnitId")
        callbackAds?.c(adView)
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun bindNativeAdView(view: View, viewBinder: h, nativeAd: NativeAd) {
        // The cast is not nullable, so a layout without native_ad_content makes this throw.
        val adView = view.findViewById<View>(R.id.native_ad_content) as NativeAdView

        // Headline and body are optional: when the binder's id is not found in the layout, the
        // asset is skipped.
        adView.findViewById<TextView>(viewBinder.f())?.let {
            it.text = nativeAd.headline
            adView.headlineView = it
        }

        adView.findViewById<TextView>(viewBinder.a())?.let {
            it.text = nativeAd.body
            adView.bodyView = it
        }

        adView.findViewById<RatingBar>(viewBinder.e())?.let {
            // A missing star rating counts as 0; e.g. 4.5 shows the bar with 4.5 stars, while null
            // or 0 hides it and leaves it unregistered.
            val rating = nativeAd.starRating?.toFloat() ?: 0.0f
            if (rating > 0) {
                it.visibility = View.VISIBLE
                it.rating = rating
                adView.starRatingView = it
            } else {
                it.visibility = View.GONE
            }
        }

        // The icon view is cast without a null check, so an ad with an icon needs that view in the
        // layout; without an icon the view keeps its layout visibility.
        nativeAd.icon?.let { icon ->
            (adView.findViewById<View>(viewBinder.c()) as ImageView).let {
                it.visibility = View.VISIBLE
                it.setImageDrawable(icon.drawable)
                adView.iconView = it
            }
        }
        adView.findViewById<MediaView>(viewBinder.d())?.let {
            // Media and call-to-action views are hidden and left unregistered when the ad has no
            // such content.
            if (nativeAd.mediaContent != null) {
                it.visibility = View.VISIBLE
                it.mediaContent = nativeAd.mediaContent
                adView.mediaView = it
            } else {
                it.visibility = View.GONE
            }
        }

        adView.findViewById<Button>(viewBinder.b())?.let {
            if (nativeAd.callToAction != null) {
                it.visibility = View.VISIBLE
                it.text = nativeAd.callToAction
                adView.callToActionView = it
            } else {
                it.visibility = View.GONE
            }
        }

        // Called only after every asset view has been assigned, so the ad is attached to the
        // finished layout.
        adView.setNativeAd(nativeAd)
    }
}
