// Part of the SDK stand-in (see premiumhelper/PremiumHelper.kt): what a caller hands to an ad's
// show call; the stand-in shows no ads, so it is never called back.
package com.telriro.ads

open class AdRequestCallback
