/*
 * Delegates to Billing.queryPurchases for the "subs" product type with the given client.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.d

internal class SubsPurchasesQuery(
    private val billing: Billing,
    private val client: d
) {
    suspend fun run() = billing.queryPurchases(client, "subs")
}
