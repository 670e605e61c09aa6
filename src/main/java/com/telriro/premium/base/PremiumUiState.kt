/*
 * Holds the values a premium screen renders: offer mode flags, CTA string resource, current and
 * crossed-out prices, and legal links.
 */
package com.telriro.premium.base

import androidx.annotation.StringRes

data class PremiumUiState(
    val isOneTimeOfferAvailable: Boolean,
    val isStartLikeAPro: Boolean,
    @StringRes val ctaButtonText: Int,
    val priceText: String?,
    val oldPriceText: String?,
    val termsUrl: String,
    val privacyUrl: String,
) {
    /**
     * Prints under the name PhPremiumUiSuccess rather than the class name, listing all seven
     * fields.
     */
    override fun toString(): String =
        "PhPremiumUiSuccess(isOneTimeOfferAvailable=$isOneTimeOfferAvailable, isStartLikeAPro=$isStartLikeAPro, " +
            "ctaButtonText=$ctaButtonText, priceText=$priceText, oldPriceText=$oldPriceText, termsUrl=$termsUrl, " +
            "privacyUrl=$privacyUrl)"
}
