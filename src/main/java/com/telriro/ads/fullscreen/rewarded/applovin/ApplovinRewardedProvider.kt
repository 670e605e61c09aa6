/*
 * Loads and shows AppLovin MAX rewarded ads for the shared fullscreen provider base class. The
 * MaxRewardedAd obtained for the ad unit carries one listener at a time. Loading installs a
 * listener that acts only on load success or failure, and showing swaps in a second listener that
 * acts only on display, click, hide, display-failure and reward events. Loading suspends a
 * main-dispatcher coroutine until the load listener either stores the ad and resumes or reports a
 * failure and resumes. Loads that finish after cancellation are reported as failures and left
 * unstored. Revenue events are converted to PaidImpressionData for analytics.
 */
package com.telriro.ads.fullscreen.rewarded.applovin

import adprovider.FullscreenAdProvider
import adprovider.Reward
import adprovider.StateOwner
import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.telriro.ads.AdErrorCode
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.fullscreen.LoadingCallback
import com.telriro.ads.fullscreen.interstitial.applovin.toApplovinFullscreenError
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import kotlin.coroutines.resume

class ApplovinRewardedProvider(
    phScope: CoroutineScope,
    private val analytics: Analytics
) : FullscreenAdProvider<MaxRewardedAd>(phScope) {
    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: LoadingCallback
    ): Job = scope.launch(Dispatchers.Main) {
        // resetAd runs before the callback is told that loading started, so the start notification
        // follows the reset.
        resetAd()
        loadingCallback.onLoadStarted()

        // Create rewarded ad instance
        Logger.debug("$providerName Applovin start ad loading. AdUnitId=$adUnitId")
        // The returned Job stays suspended here until the load listener calls continuation.resume,
        // or until the Job is cancelled.
        suspendCancellableCoroutine<Unit> { continuation ->
            val rewardedAd = MaxRewardedAd.getInstance(adUnitId)!!
            // The load listener is set before loadAd, so the load result is delivered to the
            // listener that holds this continuation.
            rewardedAd.setListener(buildLoadListener(activity, rewardedAd, loadingCallback, continuation))

            // Load the ad
            rewardedAd.loadAd()
        }
    }

    override fun showAd(activity: Activity, rewardedAd: MaxRewardedAd, requestCallback: StateOwner) {
        // Setting the show listener replaces the load listener, so from here on events are handled
        // only by the object from createAdListener.
        rewardedAd.setListener(createAdListener(requestCallback))
        rewardedAd.showAd(activity)
    }

    /**
     * Show-time listener. Its load callbacks are ignored because load results are handled by the
     * listener from buildLoadListener.
     */
    private fun createAdListener(requestCallback: StateOwner) = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            // ignore
        }

        override fun onAdDisplayed(ad: MaxAd) {
            Logger.debug("$providerName Applovin onAdDisplayed")
            // MAX gives one display callback, so onShown and then onImpression are both raised
            // from it, in that order.
            requestCallback.onShown()
            requestCallback.onImpression()
        }

        override fun onAdHidden(ad: MaxAd) {
            Logger.debug("$providerName Applovin onAdHidden")
            notifyAdDismissed(requestCallback)
        }

        override fun onAdClicked(ad: MaxAd) {
            Logger.debug("$providerName Applovin onAdClicked")
            requestCallback.onClick()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            //ignore
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            Logger.debug("$providerName Applovin onAdDisplayFailed. Error code=${error.code}")
            requestCallback.onShowFailed(error.toApplovinFullscreenError())
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            Logger.debug("$providerName Applovin onUserRewarded: $reward")
            // The reward's label and amount become the provider-neutral Reward. For example, label
            // "coins" with amount 5 becomes Reward("coins", 5).
            onUserEarnedReward(Reward(reward.label, reward.amount))
        }
    }

    /**
     * Load-only listener. Display, click, hide, display-failure and reward callbacks are ignored
     * here because showAd replaces this listener before showing.
     */
    private fun buildLoadListener(
        activity: Activity,
        rewardedAd: MaxRewardedAd,
        loadingCallback: LoadingCallback,
        continuation: CancellableContinuation<Unit>
    ): MaxRewardedAdListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            // A load that completes after cancellation is reported as a failure with a fixed
            // message and clears the stored ad. It returns without resuming, because the
            // continuation is no longer active.
            if (!continuation.isActive) {
                Logger.warn("$providerName onAdLoaded. Job not active. Return")
                loadingCallback.onLoadFailed(
                    activity,
                    AdErrorCode.LoadFailed("Loading scope isn't active")
                )
                setRewardedAd(null)
                return
            }

            Logger.debug("$providerName Applovin rewardedAd loaded. AdUnitId=${ad.adUnitId}")
            // The revenue listener is registered on the rewarded-ad instance and tags the data
            // with the loaded MaxAd's ad unit id.
            rewardedAd.setRevenueListener { adValue ->
                val data = PaidImpressionData.fromApplovin(
                    ad.adUnitId,
                    AdType.REWARDED,
                    adValue
                )
                analytics.onPaidImpression(data)
            }
            // The MaxRewardedAd instance is stored, not the MaxAd, because showAd needs that
            // instance to display the ad. The order is store, then onLoadFinished, then resume.
            setRewardedAd(rewardedAd)
            loadingCallback.onLoadFinished()
            continuation.resume(Unit)
        }


        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Same cancellation guard as onAdLoaded: the failure is reported and nothing is
            // stored, but the continuation is not resumed.
            if (!continuation.isActive) {
                Logger.debug("$providerName onAdFailedToLoad. Job not active. Return")
                loadingCallback.onLoadFailed(
                    activity,
                    AdErrorCode.LoadFailed("Loading scope isn't active")
                )
                setRewardedAd(null)
                return
            }
            Logger.error("$providerName Applovin rewarded loading failed. Error - ${error.message}")
            setRewardedAd(null)
            // The failure is reported before resume, so by the time the Job completes the loading
            // callback has already run.
            loadingCallback.onLoadFailed(
                activity,
                AdErrorCode.LoadFailed(error.message)
            )
            continuation.resume(Unit)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            // ignore
        }
        override fun onAdClicked(ad: MaxAd) {
            // ignore
        }
        override fun onAdHidden(ad: MaxAd) {
            // ignore
        }
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            // ignore
        }
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // ignore
        }
    }
}
