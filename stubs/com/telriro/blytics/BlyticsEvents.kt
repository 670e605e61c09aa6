// Part of the SDK stand-in (see premiumhelper/PremiumHelper.kt): the SDK's analytics events (blytics), logged through its Analytics.
package com.telriro.blytics

import com.telriro.premiumhelper.Analytics

/**
 * The SDK's screen and consent events, sent through its Analytics.
 */
object BlyticsEvents {
    fun onPremiumScreenRendered(analytics: Analytics) {
        analytics.logEvent("premium_screen_rendered")
    }
}

fun Analytics.onConsentInfoReady() {
    logEvent("consent_info_ready")
}

fun Analytics.onConsentGranted() {
    logEvent("consent_granted")
}
