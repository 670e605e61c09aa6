/*
 * Loads and shows AdMob rewarded ads for the shared fullscreen provider base class. Loading runs
 * in a coroutine on the main dispatcher. That coroutine suspends until the load callback either
 * stores the ad with setRewardedAd and resumes, or reports a failure and resumes. If the coroutine
 * is no longer active when the SDK answers, the result is reported as a failure and nothing is
 * stored. Showing installs a content callback that forwards click, impression, shown, show-failure
 * and dismissal events to the StateOwner, and the reward lambda given to show turns the RewardItem
 * into a Reward. Paid events on a loaded ad become PaidImpressionData for analytics.
 */
package com.telriro.ads.fullscreen.rewarded.admob

import adprovider.FullscreenAdProvider
import adprovider.Reward
import adprovider.StateOwner
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.telriro.ads.AdErrorCode
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.fullscreen.LoadingCallback
import com.telriro.ads.fullscreen.interstitial.admob.toAdMobFullscreenError
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import kotlin.coroutines.resume

class AdMobRewardedProvider(
    phScope: CoroutineScope,
    private val configuration: Configuration,
    private val analytics: Analytics
) : FullscreenAdProvider<RewardedAd>(phScope) {

    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: LoadingCallback
    ): Job = scope.launch(Dispatchers.Main) {

        // resetAd runs before the callback is told that loading started, so the start notification
        // always follows the reset.
        resetAd()
        loadingCallback.onLoadStarted()
        Logger.debug("$providerName AdMob start ad loading. AdUnitId=$adUnitId")

        // The returned Job stays active until a load callback calls continuation.resume.
        // Cancelling the Job cancels this suspension, and the callback then sees isActive as
        // false.
        suspendCancellableCoroutine<Unit> { continuation ->

            val adRequest = AdRequest.Builder().build()

            // The load callback holds the continuation, so the SDK's asynchronous answer is what
            // ends the suspension.
            RewardedAd.load(
                activity,
                adUnitId, adRequest,
                buildLoadCallback(
                    activity,
                    adUnitId,
                    loadingCallback,
                    continuation
                )
            )
        }
    }

    override fun showAd(activity: Activity, rewardedAd: RewardedAd, requestCallback: StateOwner) {
        // The content callback is set before show is called, so events raised during showing reach
        // the StateOwner.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Logger.debug("$providerName AdMob onAdClicked")
                requestCallback.onClick()
            }

            override fun onAdDismissedFullScreenContent() {
                Logger.debug("$providerName AdMob onAdDismissedFullScreenContent")
                // Dismissal goes through the base class's notifyAdDismissed, not straight to the
                // StateOwner.
                notifyAdDismissed(requestCallback)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Logger.debug("$providerName AdMob onAdFailedToShowFullScreenContent. Error code=${adError.code}")
                requestCallback.onShowFailed(adError.toAdMobFullscreenError())
            }

            override fun onAdImpression() {
                Logger.debug("$providerName AdMob onAdImpression")
                requestCallback.onImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Logger.debug("$providerName AdMob onAdShowedFullScreenContent")
                requestCallback.onShown()
            }
        }
        // The lambda runs when the user earns the reward and delegates to the private overload
        // below.
        rewardedAd.show(activity) { item -> onUserEarnedReward(item) }
    }

    private fun onUserEarnedReward(item: RewardItem) {
        Logger.debug("$providerName AdMob onUserEarnedReward")
        // Maps the SDK's type and amount into the provider-neutral Reward for the base-class
        // overload. For example, type "coins" with amount 10 becomes Reward("coins", 10).
        onUserEarnedReward(Reward(item.type, item.amount))
    }

    private fun buildLoadCallback(
        activity: Activity,
        adUnitId: String,
        loadingCallback: LoadingCallback,
        continuation: CancellableContinuation<Unit>
    ) = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // A load that was cancelled still reports a failure with a fixed message and clears
            // the stored ad. It returns without resuming, because the continuation is no longer
            // active.
            if (!continuation.isActive) {
                Logger.debug("$providerName onAdFailedToLoad. Job not active. Return")
                loadingCallback.onLoadFailed(
                    activity,
                    AdErrorCode.LoadFailed("Loading scope isn't active")
                )
                setRewardedAd(null)
                return
            }
            Logger.error("$providerName AdMob rewardedAd loading failed. Error - ${loadAdError.message}")
            setRewardedAd(null)
            // The failure is reported before resume, so by the time the Job completes the loading
            // callback has already run.
            loadingCallback.onLoadFailed(
                activity,
                AdErrorCode.LoadFailed(loadAdError.message)
            )
            continuation.resume(Unit)
        }

        override fun onAdLoaded(ad: RewardedAd) {
            // Same guard as the failure path: an ad that arrives after cancellation is reported as
            // a failure and is not stored.
            if (!continuation.isActive) {
                Logger.warn("$providerName onAdLoaded. Job not active. Return")
                loadingCallback.onLoadFailed(
                    activity,
                    AdErrorCode.LoadFailed("Loading scope isn't active")
                )
                setRewardedAd(null)
                return
            }

            Logger.debug("$providerName AdMob rewardedAd loaded. AdUnitId=${ad.adUnitId}")

            // The paid listener is attached before the ad is stored. Revenue from a later
            // impression then reaches analytics along with the mediation adapter class name from
            // the response.
            ad.setOnPaidEventListener { adValue: AdValue ->
                val data = PaidImpressionData.fromAdMob(
                    adUnitId,
                    AdType.REWARDED,
                    adValue,
                    ad.responseInfo.mediationAdapterClassName
                )
                analytics.onPaidImpression(data)
            }
            // The order is store, then onLoadFinished, then resume, so by the time the Job
            // completes the ad is already stored.
            setRewardedAd(ad)
            loadingCallback.onLoadFinished()
            continuation.resume(Unit)
        }
    }
}
