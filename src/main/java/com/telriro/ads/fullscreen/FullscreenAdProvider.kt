/*
 * Caches one fullscreen ad and coordinates loading and showing it on the given scope. Loading runs
 * in the subclass's loadAd, while markLoadingStarted and onAdLoaded set the loading flag and the
 * ad StateFlow. loadFullscreenAd skips loading while an ad is cached or the flag is set, and keeps
 * the returned Job for waitForFullscreenAd to join. showFullscreenAd chains load, wait, reset, a
 * delay and showAd, and sends a missing ad or an exception to the request callback as an error.
 */
package com.telriro.ads.fullscreen

import android.app.Activity

import com.telriro.ads.AdErrorCode
import com.telriro.ads.AdRequestCallback

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import logging.Logger

abstract class FullscreenAdProvider<AdType, RC: AdRequestCallback>(
    phScope: CoroutineScope
) {
    abstract val logTag: String
    /**
     * Job returned by the latest loadAd; waitForFullscreenAd joins it, and reset or a newer load
     * cancels it.
     */
    private var loadJob: Job? = null

    val scope: CoroutineScope = phScope
    private val adState = MutableStateFlow<AdType?>(null)
    /**
     * Only markLoadingStarted sets it, and onAdLoaded or reset clears it, so the in-progress check
     * in loadFullscreenAd holds only once the start has been marked.
     */
    private val loadingInProgress = AtomicBoolean(false)

    abstract suspend fun loadAd(activity: Activity, adUnitId: String, loadingCallback: LoadingCallback): Job
    abstract fun showAd(activity: Activity, interstitial: AdType, requestCallback: RC)

    /**
     * Drops the cached ad so the next show needs a fresh load, and cancels any load still running.
     */
    fun reset() {
        adState.value = null
        loadingInProgress.set(false)
        loadJob?.cancel()
        loadJob = null
    }

    fun isAdLoaded(): Boolean {
        return adState.value != null
    }

    fun isLoading(): Boolean = loadingInProgress.get()

    suspend fun loadFullscreenAd(activity: Activity, adUnitId: String, loadingCallback: LoadingCallback) {
        Logger.default.log("$logTag loadFullscreenAd:adUnitId=$adUnitId")
        if (isAdLoaded()) {
            Logger.default.log("$logTag FullscreenAd already loaded. Take it from cache")
            return
        }
        if (isLoading()) {
            Logger.default.log("$logTag FullscreenAd loading in progress")
            return
        }

        loadJob?.cancel()
        loadJob = loadAd(activity, adUnitId, loadingCallback)
    }

    fun onAdLoaded(ad: AdType) {
        loadingInProgress.set(false)
        adState.value = ad
    }

    fun markLoadingStarted() {
        loadingInProgress.set(true)
    }

    fun showFullscreenAd(activity: Activity, adUnitId: String, loadingCallback: LoadingCallback, requestCallback: RC) {
        scope.launch {
            try {
                loadFullscreenAd(activity, adUnitId, loadingCallback)
                val ad = waitForFullscreenAd()
                // Clears the cache before showing, so a cached ad is shown at most once.
                reset()
                if (ad == null){
                    requestCallback.onError(AdErrorCode.NoAdAvailable)
                    return@launch
                }
                delay(requestCallback.requestDelay())
                showAd(activity, ad, requestCallback)

            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops this coroutine instead of being
                // reported as an ad error.
                throw e
            } catch (e: Exception) {
                requestCallback.onError(AdErrorCode.Unknown.fromException(e))
            }
        }
    }

    // Suspends until an ad is available; returns null on timeout or failure, and passes a
    // cancellation on.
    internal suspend fun waitForFullscreenAd(timeout: Long = Long.MAX_VALUE): AdType? {
        return try {
            // A running load is waited for; its Job ends once the ad is stored or the load failed,
            // and a failed load ends the wait with null. first returns at once if an ad is already
            // cached.
            withTimeoutOrNull(timeout) {
                loadJob?.join()
                // Without a Job the wait goes on to first and lasts until an ad is stored or the
                // timeout ends.
                if (loadJob != null && adState.value == null) return@withTimeoutOrNull null
                adState.first { it != null }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
