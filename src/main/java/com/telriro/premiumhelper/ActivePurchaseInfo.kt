/*
 * Groups a purchase's SKU, token, purchase time and nullable status into one value.
 */
package com.telriro.premiumhelper

data class ActivePurchaseInfo(
    val sku: String,
    val purchaseToken: String,
    val purchaseTime: Long,
    val status: PurchaseStatus?
)
