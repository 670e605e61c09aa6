/*
 * Looks up the offer for one product id by delegating to Billing.
 */
package com.telriro.premiumhelper.util

internal class OfferQuery(
    private val billing: Billing,
    private val productId: String
) {
    suspend fun run() = billing.queryOffer(productId)
}
