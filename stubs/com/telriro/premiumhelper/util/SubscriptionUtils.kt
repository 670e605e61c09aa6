// Part of the SDK stand-in (see PremiumHelper.kt): a product's free trial, read from its SKU,
// which names it as "trial_3d", "trial_7d" or "trial_30d".
package com.telriro.premiumhelper.util

object SubscriptionUtils {
    enum class FreeTrialPeriod { NONE, THREE_DAYS, SEVEN_DAYS, THIRTY_DAYS }

    fun getFreeTrialPeriod(sku: String): FreeTrialPeriod = when (Regex("trial_(\\d+)d").find(sku)?.groupValues?.get(1)) {
        "3" -> FreeTrialPeriod.THREE_DAYS
        "7" -> FreeTrialPeriod.SEVEN_DAYS
        "30" -> FreeTrialPeriod.THIRTY_DAYS
        else -> FreeTrialPeriod.NONE
    }
}
