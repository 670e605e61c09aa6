// Part of the SDK stand-in (see PremiumHelper.kt): which kind of paywall an event comes from.
package com.telriro.premiumhelper.util

enum class PaywallType { APP_DEFINED, SDUI }
