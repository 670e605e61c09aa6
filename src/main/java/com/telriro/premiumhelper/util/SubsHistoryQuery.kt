/*
 * Delegates to Billing.hasHistoryPurchases for the "subs" product type with the given client.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.d

internal class SubsHistoryQuery(
    private val billing: Billing,
    private val client: d
) {
    suspend fun run() = billing.hasHistoryPurchases(client, "subs")
}
