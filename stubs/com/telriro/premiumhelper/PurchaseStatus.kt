// Part of the SDK stand-in (see PremiumHelper.kt): the type of a purchase's status in
// ActivePurchaseInfo; no line of the tree names its values.
package com.telriro.premiumhelper

enum class PurchaseStatus
