/*
 * Consent outcomes, of which only Obtained and NotRequired allow requesting ads.
 */
package com.telriro.premiumhelper.consent

sealed class ConsentStatus(val canRequestAd: Boolean) {
    data object Obtained : ConsentStatus(true)

    data object Unknown : ConsentStatus(false)

    data object NotRequired : ConsentStatus(true)

    data object Required : ConsentStatus(false)
}
