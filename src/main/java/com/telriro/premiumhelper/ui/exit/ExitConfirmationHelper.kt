/*
 * Shows and dismisses the native ad on the exit confirmation screen. Ads are preloaded through the
 * AdManager on GlobalScope, so callers do not wait and the work is not tied to an activity's
 * lifecycle. populateNativeAd binds a fetched ad into nativeAdView and swaps it into adContainer.
 * animateAdClose slides the ad panel away, then hides it and empties the container once the
 * animations end.
 */
package com.telriro.premiumhelper.ui.exit

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telriro.ads.AdManager
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.ads.nativead.NativeAdBinder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ExitConfirmationHelper(private val adManager: AdManager) {

    var nativeAdView: NativeAdView? = null
    private var adContainer: FrameLayout? = null

    fun animateAdClose(activity: Activity) {
        val adCloseView: ViewGroup? = activity.findViewById(R.id.ph_ad_close_view)
        val adCloseBackground: ViewGroup? = activity.findViewById(R.id.ph_ad_close_background)

        if (adCloseView != null && adCloseBackground != null) {
            // The fade runs from 0 to 500 ms, and the slide starts at 200 ms and ends at 700 ms,
            // which is why the hide below is posted after 700 ms.
            adCloseBackground.animate()
                .alpha(0f)
                .setDuration(500L)
                .start()
            adCloseView.animate()
                .translationY(adCloseBackground.height.toFloat())
                .setStartDelay(200L)
                .setDuration(500L)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()

            Handler().postDelayed(
                {
                    try {
                        adCloseView.visibility = View.GONE
                        adCloseBackground.visibility = View.GONE

                        adContainer?.removeAllViews()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                700L
            )
        }
    }

    fun loadNativeAd() {
        GlobalScope.launch {
            adManager.preloadNativeAds(isExitAd = true)
        }
    }

    // Fetches a native ad and shows it in the ad container.
    private fun getNativeAd() {
        GlobalScope.launch {
            val nativeAd = adManager.getNativeAd()

            populateNativeAd(nativeAd)
        }
    }

    private fun populateNativeAd(nativeAd: NativeAd) {
        NativeAdBinder().bind(nativeAd, nativeAdView)

        // The container is emptied before adding because addView throws if nativeAdView still has
        // a parent, which it would when it is reused in this same container.
        adContainer?.let { adContainer ->
            adContainer.removeAllViews()
            adContainer.addView(nativeAdView)
        }
    }
}
