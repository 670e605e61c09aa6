// Part of the SDK stand-in (see PremiumHelper.kt): the onboarding (start-like-pro) state.
package com.telriro.premiumhelper

class Onboarding(private val preferences: Preferences) {
    fun complete() {
        preferences.isOnboardingComplete = true
    }
}
