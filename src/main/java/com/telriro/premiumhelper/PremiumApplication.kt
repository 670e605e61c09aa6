/*
 * Application base class that configures the premium helper at startup. Subclasses can add builder
 * settings and, in debug mode, set the main SKU price.
 */
package com.telriro.premiumhelper

import android.app.Application
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

abstract class PremiumApplication : Application() {
    @JvmField
    var debugMode = false

    open fun configure(builder: PremiumHelperConfiguration.ConfigBuilder) {
    }

    fun createConfiguration(): PremiumHelperConfiguration.ConfigBuilder {
        // configure runs after setDebug, so subclass settings are applied last.
        return PremiumHelperConfiguration.ConfigBuilder(this, debugMode)
                .setDebug(debugMode).apply { configure(this) }
    }

    override fun onCreate() {
        super.onCreate()
        // The helper is configured before configureSku runs, because configureSku calls
        // getInstance.
        PremiumHelper.configure(this, createConfiguration().build())

        if (debugMode) {
            configureSku()
        }
    }

    open fun configureSku() {
        PremiumHelper.getInstance().setSkuPrice(getString(R.string.main_sku), "$10")
    }
}
