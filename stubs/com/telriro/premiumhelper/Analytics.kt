// Part of the SDK stand-in (see PremiumHelper.kt): analytics events go to the log.
package com.telriro.premiumhelper

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.telriro.premiumhelper.serverdriven.loading.SduSource
import kotlin.time.Duration

class Analytics {
    fun logEvent(name: String, params: Bundle? = null) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }

    // The server-driven paywall's layout: loaded, failed, its images pre-cached.
    fun onSduLoaded(language: String, durationMs: Long, source: SduSource, isFallback: Boolean) = logEvent(
        "sdu_loaded",
        bundleOf("language" to language, "duration_ms" to durationMs, "source" to source.host, "fallback" to isFallback)
    )

    fun onSduLoadError(error: Exception) = logEvent("sdu_load_error", bundleOf("error" to error.toString()))

    fun trackLoadTime(key: String, duration: Duration) =
        logEvent("sdu_images_loaded", bundleOf("key" to key, "duration_ms" to duration.inWholeMilliseconds))
}
