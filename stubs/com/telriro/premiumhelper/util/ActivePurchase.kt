// Part of the SDK stand-in (see PremiumHelper.kt): a purchase the store reports.
package com.telriro.premiumhelper.util

import com.android.billingclient.api.Purchase

class ActivePurchase(private val purchase: Purchase?) {
    fun purchase(): Purchase? = purchase
}
