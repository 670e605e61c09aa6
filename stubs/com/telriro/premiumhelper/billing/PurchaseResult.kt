// Part of the SDK stand-in (see PremiumHelper.kt): the store's answer to a purchase.
package com.telriro.premiumhelper.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.telriro.premiumhelper.util.ActivePurchase

class PurchaseResult(private val billingResult: BillingResult, private val purchases: List<ActivePurchase>?) {
    fun isSuccess() = billingResult.responseCode == BillingClient.BillingResponseCode.OK

    fun purchases() = purchases

    fun billingResult() = billingResult
}
