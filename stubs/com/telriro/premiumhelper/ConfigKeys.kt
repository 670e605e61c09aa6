// Part of the SDK stand-in (see PremiumHelper.kt): the configuration's typed keys with their
// defaults; the remote configuration (TotoFeature) may replace any value.
package com.telriro.premiumhelper

class ConfigKey<T : Any>(val key: String, val defaultValue: T)

object ConfigKeys {
    val PH_CONSENT_REQUEST_ENABLED = ConfigKey("consent_request_enabled", true)
    val PH_ENABLE_CONTRAST_CHECKER = ConfigKey("enable_contrast_checker", false)
    val PH_SHOW_TRIAL_ON_CTA = ConfigKey("show_trial_on_cta", true)
    val PH_IS_PAYWALL_FULLSCREEN = ConfigKey("is_paywall_fullscreen", false)
    val PH_TERMS_URL = ConfigKey("terms_url", "https://terms.example/")
    val PH_PRIVACY_URL = ConfigKey("privacy_url", "https://privacy.example/")
    val PH_PAYWALL = ConfigKey("ph_paywall", "")

    // The offers' SKUs: the start-like-pro offer, and the one-time offer with its full-price one.
    val START_LIKE_PRO_FEATURES = ConfigKey("start_like_pro_sku", "com.ralroza.musiccutter.pro")
    val OTO_FEATURE = ConfigKey("oto_sku", "com.ralroza.musiccutter.pro_oto")
    val OTO_FEATURE_SECOND = ConfigKey("oto_full_price_sku", "com.ralroza.musiccutter.pro")
}
