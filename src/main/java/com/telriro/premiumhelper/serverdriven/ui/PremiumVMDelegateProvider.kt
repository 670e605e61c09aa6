/*
 * Builds the PremiumVMDelegate for the server-driven paywall. It resolves a localized URL from the
 * configuration and application, normalizes it, and passes the result as the layout id, along with
 * the SDUI paywall type and the application's UI mode. Each call creates its own
 * LocalizedUrlResolver, so calls share no state.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Application
import com.telriro.premium.base.PremiumUiState
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.serverdriven.loading.LocalizedUrlResolver
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.getUiMode
import kotlinx.coroutines.CoroutineScope

class PremiumVMDelegateProvider(
    private val configuration: Configuration,
    private val application: Application,
    private val premiumHelper: PremiumHelper = PremiumHelper.getInstance(),
) {
    fun createDelegate(
        scope: CoroutineScope,
        args: PremiumArgs,
    ): PremiumVMDelegate<PremiumUiState> {
        val url = LocalizedUrlResolver(configuration).resolve(application).localizedUrl
        // The delegate receives the normalized URL as its layoutId, not the raw localized one.
        val subscription = LocalizedUrlResolver.normalizeUrl(url)

        return PremiumVMDelegate(
            scope = scope,
            args = args,
            premiumHelper = premiumHelper,
            paywallType = PaywallType.SDUI,
            layoutId = subscription,
            screenMode = application.getUiMode(),
        )
    }
}
