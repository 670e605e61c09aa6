// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's own stored state.
package com.telriro.premiumhelper

import android.content.Context

class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    var hasActivePurchases: Boolean
        get() = prefs.getBoolean("has_active_purchase", false)
        set(value) = prefs.edit().putBoolean("has_active_purchase", value).apply()

    fun hasActivePurchase(): Boolean = hasActivePurchases
}
