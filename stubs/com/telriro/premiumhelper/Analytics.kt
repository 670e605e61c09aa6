// Part of the SDK stand-in (see PremiumHelper.kt): analytics events go to the log.
package com.telriro.premiumhelper

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.telriro.premiumhelper.util.ActivePurchase
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.UiMode
import com.telriro.premiumhelper.serverdriven.loading.SduSource
import kotlin.time.Duration

class Analytics {
    fun logEvent(name: String, params: Bundle? = null) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }

    fun onStartLikeProOpened() = logEvent("start_like_pro_opened")

    fun onStartLikeProClosed(isOfferValid: Boolean) =
        logEvent("start_like_pro_closed", bundleOf("offer_valid" to isOfferValid))

    fun onRelaunchOfferLoaded(productId: String) = logEvent("relaunch_offer_loaded", bundleOf("sku" to productId))

    fun onPaywallShown(productId: String, source: String, type: PaywallType, paywallId: String?, buttonUiMode: UiMode) =
        logEvent("paywall_shown", paywallParams(productId, type, paywallId, buttonUiMode).apply { putString("source", source) })

    fun onPurchaseStarted(source: String, productId: String, type: PaywallType, paywallId: String?, buttonUiMode: UiMode) =
        logEvent("purchase_started", paywallParams(productId, type, paywallId, buttonUiMode).apply { putString("source", source) })

    fun onPurchaseSuccess(
        productId: String, purchase: ActivePurchase?, orderId: String?,
        type: PaywallType, paywallId: String?, buttonUiMode: UiMode
    ) = logEvent("purchase_success", paywallParams(productId, type, paywallId, buttonUiMode).apply { putString("order_id", orderId) })

    fun onPurchaseFailed(
        productId: String, responseCode: Int, debugMessage: String,
        type: PaywallType, paywallId: String?, buttonUiMode: UiMode
    ) = logEvent(
        "purchase_failed",
        paywallParams(productId, type, paywallId, buttonUiMode).apply {
            putInt("response_code", responseCode)
            putString("message", debugMessage)
        }
    )

    private fun paywallParams(productId: String, type: PaywallType, paywallId: String?, buttonUiMode: UiMode) =
        bundleOf("sku" to productId, "type" to type.name, "paywall_id" to paywallId, "ui_mode" to buttonUiMode.value)

    // The server-driven paywall's layout: loaded, failed, its images pre-cached.
    fun onSduLoaded(language: String, durationMs: Long, source: SduSource, isFallback: Boolean) = logEvent(
        "sdu_loaded",
        bundleOf("language" to language, "duration_ms" to durationMs, "source" to source.host, "fallback" to isFallback)
    )

    fun onSduLoadError(error: Exception) = logEvent("sdu_load_error", bundleOf("error" to error.toString()))

    fun trackLoadTime(key: String, duration: Duration) =
        logEvent("sdu_images_loaded", bundleOf("key" to key, "duration_ms" to duration.inWholeMilliseconds))
}
