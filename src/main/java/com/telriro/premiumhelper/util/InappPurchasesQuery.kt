/*
 * Delegates to Billing.queryPurchases for the "inapp" product type with the given client.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.d

internal class InappPurchasesQuery(
    private val billing: Billing,
    private val client: d
) {
    suspend fun run() = billing.queryPurchases(client, "inapp")
}
