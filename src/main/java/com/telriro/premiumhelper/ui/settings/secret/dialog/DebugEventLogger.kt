/*
 * Recording calls for ad, network and analytics events, implemented by DebugDataManagerImpl.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

interface DebugEventLogger {
    fun logAd(title: String, tintColor: Int)
    fun logNetwork(title: String, details: String, isSuccess: Boolean)
    fun trackEvent(eventName: String, details: String)
}
