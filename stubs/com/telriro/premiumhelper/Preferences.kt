// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's own stored state.
package com.telriro.premiumhelper

import android.content.Context

class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    var hasActivePurchases: Boolean
        get() = prefs.getBoolean("has_active_purchase", false)
        set(value) = prefs.edit().putBoolean("has_active_purchase", value).apply()

    fun hasActivePurchase(): Boolean = hasActivePurchases

    /** When the one-time offer started; 0 until it is first shown. */
    var budgetEndTimeStamp: Long
        get() = prefs.getLong("budget_end_timestamp", 0L)
        set(value) = prefs.edit().putLong("budget_end_timestamp", value).apply()

    var isOnboardingComplete: Boolean
        get() = prefs.getBoolean("onboarding_complete", false)
        set(value) = prefs.edit().putBoolean("onboarding_complete", value).apply()
}
