/*
 * Holds a client and purchase so run() can pass the purchase's d() value to
 * Billing.acknowledgePurchase.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.d

internal class AcknowledgePurchaseRequest(
    private val billing: Billing,
    private val client: d,
    private val purchase: Purchase
) {
    suspend fun run() = billing.acknowledgePurchase(client, purchase.d())
}
