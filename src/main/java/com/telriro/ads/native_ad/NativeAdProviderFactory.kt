/*
 * Chooses which native ad backend to build from the remote configuration value PH_ADS_PROVIDER.
 * The value is uppercased and matched by name against Configuration.AdsProvider. An unrecognised
 * value is logged and replaced by the key's default. The resolved enum then selects
 * NativeAdManager or ApplovinNativeAdManager, each built with the same scope, application and
 * analytics.
 */
package com.telriro.ads.native_ad

import app.ads.nativead.NativeAdManager
import android.app.Application
import nativeads.ApplovinNativeAdManager
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CoroutineScope
import logging.Logger

internal class NativeAdProviderFactory(
    private val phScope: CoroutineScope,
    private val application: Application,
    private val analytics: Analytics
) {
    fun createAdProvider(
        configuration: Configuration
    ): NativeAdProvider {
        val provider = configuration.get(
            ConfigKeys.PH_ADS_PROVIDER.key,
            ConfigKeys.PH_ADS_PROVIDER.defaultValue
        ) as String

        val resolvedProvider = try {
            // Uppercasing makes the match case-insensitive, so "admob" and "AdMob" both resolve to
            // ADMOB.
            Configuration.AdsProvider.valueOf(provider.uppercase())
        } catch (_: IllegalArgumentException) {
            Logger.error("Invalid remote value for for '${ConfigKeys.PH_ADS_PROVIDER.key.javaClass.simpleName}': $provider. Returning key's default value.")

            // This call sits outside the try, so a default value that matches no enum name throws
            // IllegalArgumentException to the caller.
            Configuration.AdsProvider.valueOf(
                ConfigKeys.PH_ADS_PROVIDER.defaultValue.uppercase()
            )
        }

        return when (resolvedProvider) {
            Configuration.AdsProvider.ADMOB -> NativeAdManager(phScope, application, analytics)
            Configuration.AdsProvider.APPLOVIN -> ApplovinNativeAdManager(
                phScope,
                application,
                analytics
            )
        }
    }
}
