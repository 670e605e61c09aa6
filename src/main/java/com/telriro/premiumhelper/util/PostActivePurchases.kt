/*
 * Passes the active-purchase list to Billing first. Only a non-empty list then enqueues
 * AcknowledgePurchaseWorker and calls scheduleRegister on PremiumHelper's toto.
 */
package com.telriro.premiumhelper.util

import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.PremiumHelper

internal class PostActivePurchases(
    private val billing: Billing,
    private val purchases: List<ActivePurchase>
) {
    suspend fun run() {
        billing.updateActivePurchases(purchases)
        if (purchases.isEmpty()) {
            return
        }
        AcknowledgePurchaseWorker.enqueue(billing.application)
        PremiumHelper.instance.toto.scheduleRegister()
    }
}
