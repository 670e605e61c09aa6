// Part of the SDK stand-in (see PremiumHelper.kt): the one-time offer, which lasts a day from the
// moment it is first shown (start()).
package com.telriro.premiumhelper

import java.util.concurrent.TimeUnit

class EventsManager(private val preferences: Preferences) {
    val isAvailableForPurchase: Boolean
        get() = preferences.budgetEndTimeStamp == 0L ||
            System.currentTimeMillis() < preferences.budgetEndTimeStamp + TimeUnit.DAYS.toMillis(1)

    fun start() {
        if (preferences.budgetEndTimeStamp == 0L) preferences.budgetEndTimeStamp = System.currentTimeMillis()
    }
}
