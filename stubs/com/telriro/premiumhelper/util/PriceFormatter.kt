// Part of the SDK stand-in (see PremiumHelper.kt): an offer's price as the paywall shows it.
package com.telriro.premiumhelper.util

import android.content.Context
import com.telriro.premiumhelper.billing.OfferResult

class PriceFormatter(private val context: Context) {
    enum class PriceFormat { LONG }

    fun formatPrice(offer: OfferResult, format: PriceFormat): String? = when (offer) {
        is OfferResult.OneTime -> offer.price
        is OfferResult.Product -> offer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
            ?: offer.productDetails.subscriptionOfferDetails?.firstOrNull()
                ?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
        OfferResult.None -> null
    }
}
