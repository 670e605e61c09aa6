/*
 * Supplies AppLovin MAX native ads to a shared native-ad provider. createAdView inflates a small
 * or medium MAX layout bound to fixed view ids and wraps it, and loadAd turns the callback-based
 * MAX loader into a suspending call. Each load builds its own MaxNativeAdLoader with a revenue
 * listener that reports paid impressions to analytics, and a native-ad listener that forwards
 * loading, failure and click events to the optional callbacks before resuming the coroutine. The
 * view given to loadAd should come from createAdView, since the loader receives it only when it is
 * a MaxNativeAdView.
 */
package nativeads

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.telriro.ads.AdErrorCode
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.native_ad.NativeAd
import com.telriro.ads.native_ad.NativeAdCallbacks
import com.telriro.ads.native_ad.NativeAdProvider
import com.telriro.ads.native_ad.NativeAdView
import com.telriro.ads.native_ad.NativeAdViewType
import com.telriro.ads.native_ad.ViewBinder
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.LayoutIds
import com.telriro.premiumhelper.ViewIds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ApplovinNativeAdManager(
    phScope: CoroutineScope,
    private val context: Context,
    private val analytics: Analytics
) : NativeAdProvider(phScope) {

    override fun createAdView(viewType: NativeAdViewType): NativeAdView {
        // The when has no else branch, so a new NativeAdViewType entry will not compile until a
        // layout is chosen for it.
        val layoutId = when (viewType) {
            NativeAdViewType.SMALL -> LayoutIds.ph_applovin_native_small_ad_view
            NativeAdViewType.MEDIUM -> LayoutIds.ph_applovin_native_medium_ad_view
        }

        // Title, body, advertiser label, icon and call-to-action ids are bound for both sizes.
        val adViewBuilder = MaxNativeAdViewBinder.Builder(layoutId)
            .setTitleTextViewId(ViewIds.native_ad_title)
            .setBodyTextViewId(ViewIds.native_ad_body)
            .setAdvertiserTextViewId(ViewIds.native_ad_sponsored_label)
            .setIconImageViewId(ViewIds.native_ad_icon)
            .setCallToActionButtonId(ViewIds.native_ad_call_to_action)

        // Only the medium layout binds the media and options containers; the small layout is bound
        // without them.
        if (viewType == NativeAdViewType.MEDIUM) {
            adViewBuilder.setMediaContentViewGroupId(ViewIds.media_view_container)
            adViewBuilder.setOptionsContentViewGroupId(ViewIds.ad_choices_container)
        }

        val adView = MaxNativeAdView(adViewBuilder.build(), context)

        // Built from the context alone, with no further builder settings.
        val viewBinder = ViewBinder.Builder(context).build()

        return NativeAdView(nativeView = adView, viewBinder = viewBinder)
    }

    override suspend fun loadAd(
        adUnitId: String,
        adView: NativeAdView,
        nativeAdsCallbacks: NativeAdCallbacks?
    ): NativeAd {
        // Suspends until a listener callback in requestApplovinAd resumes with a NativeAdResult or
        // an exception; a resume that arrives after the caller was cancelled is ignored by the
        // cancellable continuation.
        return suspendCancellableCoroutine { continuation ->
            requestApplovinAd(adUnitId, adView, continuation, nativeAdsCallbacks)
        }
    }

    private fun requestApplovinAd(
        adUnitId: String,
        nativeAdView: NativeAdView,
        continuation: CancellableContinuation<NativeAd>,
        nativeAdsCallbacks: NativeAdCallbacks?
    ) {
        // A new loader per request, so the listeners set below belong to this one load only.
        val nativeAdLoader = MaxNativeAdLoader(adUnitId)
        // Forwards each paid impression from this loader together with the ad unit id it was
        // created for.
        nativeAdLoader.setRevenueListener {
            onRevenuePaid(
                adUnitId,
                this,
                it
            )
        }
        nativeAdLoader.setNativeAdListener(
            object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(maxNativeAdView: MaxNativeAdView?, ad: MaxAd) {
                    Logger.debug("[NativeAdManager] Applovin onNativeAdLoaded")

                    // A null view counts as a failure: callbacks get onLoadingFailed, and the
                    // waiting loadAd throws a RuntimeException with the same message.
                    if (maxNativeAdView == null) {
                        Logger.error("[NativeAdManager] Applovin native ad view is null")
                        nativeAdsCallbacks?.onLoadingFailed(
                            nativeAdView = nativeAdView,
                            error = AdErrorCode.Custom("MaxNativeAdView is null.")
                        )
                        continuation.resumeWithException(RuntimeException("MaxNativeAdView is null."))
                    } else {
                        // Wraps the caller's NativeAdView; the MAX view given to this callback is
                        // only null-checked.
                        val nativeAd = NativeAdResult(
                            adView = nativeAdView,
                            nativeAd = ad
                        )
                        // Callbacks are notified before the continuation resumes, so
                        // onLoadingCompleted runs before loadAd returns.
                        nativeAdsCallbacks?.onLoadingCompleted(nativeAd)
                        continuation.resume(nativeAd)
                    }
                }

                // This adUnitId parameter shadows the outer one; MAX's error message goes both to
                // the callbacks and into the thrown RuntimeException.
                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    Logger.error("[NativeAdManager] Applovin native ad loading failed. Error - ${error.message}")

                    nativeAdsCallbacks?.onLoadingFailed(
                        nativeAdView = nativeAdView,
                        error = AdErrorCode.Custom(error.message)
                    )
                    continuation.resumeWithException(RuntimeException(error.message))
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    // Clicks only notify the callbacks and never touch the continuation.
                    Logger.debug("[NativeAdManager] Applovin onNativeAdClicked")
                    nativeAdsCallbacks?.onAdClicked()
                }
            }
        )

        Logger.debug("[NativeAdManager] Applovin start ad loading. AdUnitId=$adUnitId")
        // onLoadingStarted is sent before the load is issued, so it comes before the completed or
        // failed callback.
        nativeAdsCallbacks?.onLoadingStarted(nativeAdView)
        // as? yields null when the view is not a MaxNativeAdView, and the loader is then called
        // with null instead of a view to fill.
        nativeAdLoader.loadAd(nativeAdView.nativeView as? MaxNativeAdView)
    }

    /**
     * At its one call site the manager passed is this one, so revenue goes to this manager's analytics.
     */
    private fun onRevenuePaid(
        adUnitId: String,
        manager: ApplovinNativeAdManager,
        ad: MaxAd
    ) {
        // Impression data is tagged with the native format and the unit id that the revenue
        // listener captured.
        val impressionData = PaidImpressionData.create(
            adUnitId = adUnitId,
            adFormat = AdType.NATIVE,
            ad = ad
        )
        manager.analytics.trackPaidImpression(impressionData)
    }
}
