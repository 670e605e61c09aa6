/*
 * Turns a view template and a decoration choice into a loaded native ad. loadNativeAdView asks the
 * current provider for a view, and decorateView wraps it and hides it. loadNativeAd then checks
 * premium status, ad-type permission and the ad unit id before handing the view to the provider
 * together with a callback wrapper. The wrapper times each load, records clicks, impressions and
 * errors, and moves the decorator from shimmer to content. The provider and ad settings are built
 * in init and rebuilt by onConfigurationUpdated.
 */
package com.telriro.ads.native_ad

import adconfig.AdConfig
import adconfig.AdConfigLoader
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telriro.ads.AdErrorCode
import com.telriro.ads.AdType
import com.telriro.ads.utils.AdsErrorReporter
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.LayoutIds
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.performance.PerformanceTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

internal class NativeAdsManager(
    private val phScope: CoroutineScope,
    private val application: Application,
    private val configuration: Configuration,
    private val analytics: Analytics,
) : NativeAdLoader {
    /**
     * Replaced on every onConfigurationUpdated; adUnitId reads from whichever instance is current.
     */
    private var adSettings: AdConfig
    private val adSettingsProvider = AdConfigLoader(configuration)
    private var nativeAdProvider: NativeAdProvider
    private val nativeAdProviderFactory = NativeAdProviderFactory(phScope, application, analytics)
    /**
     * Epoch millis of the latest onLoadingStarted. One field serves every load through this
     * manager, so overlapping loads measure from the most recent start.
     */
    private var lastLoadStartTime = 0L

    init {
        nativeAdProvider = nativeAdProviderFactory.createAdProvider(configuration)
        adSettings = adSettingsProvider.load()
    }

    /**
     * A failed pre-load check surfaces here as a thrown RuntimeException, not through
     * onLoadingFailed.
     */
    override suspend fun loadNativeAdView(
        viewType: NativeAdViewType,
        decorationType: NativeAdLoadingDecorationType
    ): NativeAd {
        val adView = createNativeAdView(viewType, decorationType)
        return loadNativeAd(adView)
    }

    private fun createNativeAdView(
        viewType: NativeAdViewType,
        decorationType: NativeAdLoadingDecorationType
    ): NativeAdView {
        Logger.info("[NativeAdManager] createNativeAdView: viewType=$viewType,decorationType=$decorationType")

        val nativeAdView = nativeAdProvider.createAdView(viewType)

        // Apply decoration
        return decorateView(nativeAdView, decorationType)
    }

    /**
     * Returns a new NativeAdView that keeps the source view's binder. The result always starts
     * INVISIBLE, for both NONE and SHIMMER.
     */
    @Suppress("WeakerAccess")
    fun decorateView(
        sourceView: NativeAdView,
        decorationType: NativeAdLoadingDecorationType
    ): NativeAdView {
        val decoratedAdView = when (decorationType) {
            NativeAdLoadingDecorationType.NONE -> {
                NativeAdView(
                    view = sourceView.view,
                    viewBinder = sourceView.viewBinder,
                    loadingDecorator = NoneLoadingDecorator(sourceView.view)
                )
            }
            // The inflated wrapper becomes the NativeAdView's view, and the original ad layout is
            // inserted as its first child (index 0). The decorator therefore gets the inner view
            // as source and the wrapper as wrapped view.
            NativeAdLoadingDecorationType.SHIMMER -> {
                // Wrap the view into shimmer container
                val decoratedView = LayoutInflater.from(sourceView.view.context)
                    .inflate(LayoutIds.ph_native_ad_shimmer_wrapper, null)

                // The layout is inflated with a null root, so the wrapper has no parent yet; the
                // cast throws ClassCastException if the layout's root is not a ViewGroup.
                decoratedView as ViewGroup
                decoratedView.addView(sourceView.view, 0)
                NativeAdView(
                    view = decoratedView,
                    viewBinder = sourceView.viewBinder,
                    loadingDecorator = ShimmerLoadingDecorator(sourceView.view, decoratedView),
                )
            }
        }

        // Hide the view before ad is loading
        decoratedAdView.view.visibility = View.INVISIBLE

        return decoratedAdView
    }

    private val adUnitId: String
        get() = adSettings.nativeAdUnitId

    private suspend fun loadNativeAd(
        adView: NativeAdView
    ): NativeAd {
        Logger.info("[NativeAdManager] loadNativeAd")

        // Checks run in this order: premium purchase, allowed ad type, then a non-blank ad unit
        // id. The first failure throws, and no provider call is made.
        if (PremiumHelper.getInstance().hasActivePurchase()) {
            Logger.info("[NativeAdManager] User is premium.")
            throw RuntimeException(AdErrorCode.PremiumUser.message)
        }
        if (!configuration.isAdTypeAllowed(AdType.NATIVE)) {
            Logger.info("[NativeAdManager] Ad forbidden by app configuration param PH_ALLOWED_AD_TYPES")
            throw RuntimeException(AdErrorCode.AdTypeForbidden.message)
        }

        // The id is read once into a local, so the value that passed the blank check is the one
        // handed to the provider.
        val adUnitId = this.adUnitId
        if (adUnitId.isBlank()) {
            val error = AdErrorCode.MissingAdUnitId
            error.log("[NativeAdManager]", AdType.NATIVE)
            throw RuntimeException(error.message)
        }

        // The provider's loadAd runs in the Dispatchers.c() context and its NativeAd is returned
        // directly. Null is passed, so the wrapper's forwarding calls are skipped while its
        // logging, timing and decorator steps still run.
        return withContext(Dispatchers.c()) {
            nativeAdProvider.loadAd(adUnitId, adView, createCallbackWrapper(null))
        }
    }

    fun onAdsProviderInitCompleted() {
        Logger.info("[NativeAdManager] onAdsProviderInitCompleted")
    }

    fun onConfigurationUpdated() {
        Logger.info("[NativeAdManager] onConfigurationUpdated")
        // A new provider and new settings are built from the same configuration object. Later
        // loads use them, and the previous provider is no longer referenced here.
        nativeAdProvider = nativeAdProviderFactory.createAdProvider(configuration)
        adSettings = adSettingsProvider.load()
    }

    private fun sendLoadDuration() {
        // Example: a start at 1000 and a completion at 1350 reports 350 ms. This expects
        // onLoadingStarted to have set lastLoadStartTime for the same load.
        val loadDuration = System.currentTimeMillis() - lastLoadStartTime
        PerformanceTracker.getInstance().onEndNativeAdLoading(loadDuration)
    }

    private fun createCallbackWrapper(callbacks: NativeAdCallbacks?): NativeAdCallbacks {
        return object : NativeAdCallbacks {
            override fun onLoadingStarted(adView: NativeAdView) {
                Logger.info("[NativeAdManager] onLoadingStarted")

                lastLoadStartTime = System.currentTimeMillis()
                PerformanceTracker.getInstance().onStartNativeAdLoading()

                callbacks?.onLoadingStarted(adView)

                // The shimmer starts only after the outer callback has run; a view without a
                // decorator skips this step.
                adView.loadingDecorator?.showShimmer()
            }

            override fun onLoadingCompleted(nativeAd: NativeAd) {
                Logger.info("[NativeAdManager] onLoadingCompleted")
                sendLoadDuration()

                callbacks?.onLoadingCompleted(nativeAd)

                // The decorator is read from the loaded ad's own adView, not from the view passed
                // to onLoadingStarted.
                nativeAd.adView.loadingDecorator?.showContent()
            }

            /**
             * On failure the decorator is told to show content, which ends any shimmer. The view
             * is then removed from layout with GONE; for a shimmer-decorated ad, that view is the
             * wrapper.
             */
            override fun onLoadingFailed(adView: NativeAdView, error: AdErrorCode) {
                Logger.warn("[NativeAdManager] onLoadingFailed")
                sendLoadDuration()
                AdsErrorReporter.reportError(application, "native_ad", error.message)

                callbacks?.onLoadingFailed(adView, error)

                // Stop shimmer effect
                adView.loadingDecorator?.showContent()

                // Hide ad view
                adView.view.visibility = View.GONE
            }

            override fun onAdClicked() {
                Logger.info("[NativeAdManager] onNativeAdClicked")
                // Clicks and impressions are counted in analytics as NATIVE before being
                // forwarded.
                analytics.onAdClick(AdType.NATIVE)

                callbacks?.onAdClicked()
            }

            override fun onAdImpression() {
                Logger.info("[NativeAdManager] onAdImpression")
                analytics.onAdImpression(AdType.NATIVE)

                callbacks?.onAdImpression()
            }
        }
    }
}
