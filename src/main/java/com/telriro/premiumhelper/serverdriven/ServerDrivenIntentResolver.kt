/*
 * Returns an Intent for ServerDrivenActivity only when a server-driven layout has been loaded, and
 * null otherwise.
 */
package com.telriro.premiumhelper.serverdriven

import android.content.Context
import android.content.Intent
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity
import paywall.PaywallIntentProvider

/**
 * Implementation of [PaywallIntentProvider] to resolve Server-Driven UI paywall.
 */
class ServerDrivenIntentResolver(
    private val layoutManager: ServerDrivenLayoutManager
) : PaywallIntentProvider {
    override fun createIntent(context: Context, screenType: PremiumScreenType, source: String?): Intent? {
        // Reads the current flow value without waiting, so a load that is still running also
        // yields null.
        if (layoutManager.layoutFlow.value == null) {
            return null
        }
        return Intent(context, ServerDrivenActivity::class.java)
    }
}
