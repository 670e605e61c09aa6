// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's configuration, the app's part
// (appConfig) and the values of ConfigKeys, remote values first, else each key's default.
package com.telriro.premiumhelper.configuration

import android.content.Context
import com.telriro.premiumhelper.ConfigKey
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

class Configuration(val appConfig: PremiumHelperConfiguration) {
    private val remote = appConfig.application.getSharedPreferences("premium_helper_remote_config", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: ConfigKey<T>): T {
        val value = remote.getString(key.key, null) ?: return key.defaultValue
        return when (key.defaultValue) {
            is Boolean -> value.toBoolean()
            else -> value
        } as T
    }

    /** Keeps the values the remote configuration sent. */
    fun update(values: Map<String, String>) {
        remote.edit().apply { values.forEach { (key, value) -> putString(key, value) } }.apply()
    }

    // The string ids of the paywall buttons, which analytics reports as the paywall's id.
    fun getStartLikeProButtonTextRes() = R.string.ph_start_trial_cta

    fun getOneTimeOfferButtonTextRes() = R.string.ph_get_special_price

    fun getPremiumButtonTextRes() = R.string.ph_start_premium_cta

    /** The app's configuration gives no offer without a SKU, so no purchase skips the store. */
    fun allowsEmptySku() = false
}
