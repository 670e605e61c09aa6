// Part of the SDK stand-in (see PremiumHelper.kt): times the paywall's offer loading and reports it.
package com.telriro.premiumhelper.performance

import android.os.SystemClock
import androidx.core.os.bundleOf
import com.telriro.premiumhelper.PremiumHelper

class PerformanceTracker private constructor() {
    private var startedAt = 0L
    private var screenType = ""

    fun onLoadingStarted() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun setScreenType(type: String) {
        screenType = type
    }

    fun onLoadingFinished() {
        PremiumHelper.getInstance().analytics.logEvent(
            "paywall_loading_time",
            bundleOf("screen" to screenType, "ms" to SystemClock.elapsedRealtime() - startedAt)
        )
    }

    companion object {
        private val instance = PerformanceTracker()

        fun get() = instance
    }
}
