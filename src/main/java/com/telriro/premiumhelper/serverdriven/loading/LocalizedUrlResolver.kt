/*
 * Builds two paywall JSON URLs from the PH_PAYWALL folder setting: a fallback ending in "/en.json"
 * and a localized one that swaps in the device language code.
 */
package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.configuration.Configuration
import java.util.Locale

/**
 * Строит локализованный и запасной (английский) URL пейвола.
 */
internal class LocalizedUrlResolver(
    private val configuration: Configuration
) {
    companion object {
        /**
         * Возвращает часть URL после первого и до последнего символа '/'.
         */
        fun normalizeUrl(url: String): String {
            return url.substringAfter('/').substringBeforeLast('/')
        }
    }

    fun resolve(context: Context): Result {
        // настройка ph_paywall должна содержать url папки
        val paywallUrl = runCatching {
            configuration.get(ConfigKeys.PH_PAYWALL)
        }.getOrDefault("")
        val fallbackUrl = "$paywallUrl/en.json"
        val lang = getLanguageCode(context)
        // Every "/en.json" occurrence is replaced. With folder ".../p" and language "de" this
        // gives ".../p/de.json". For English both URLs are equal.
        val localizedUrl = fallbackUrl.replace("/en.json", "/$lang.json")
        return Result(
            localizedUrl = localizedUrl,
            fallbackUrl = fallbackUrl,
        )
    }

    fun getLanguageCode(context: Context): String {
        // Uses the first locale of the resource configuration. Only when that is null does it take
        // the JVM default locale's language.
        return context.resources.configuration.locales.get(0)?.language
            ?: Locale.getDefault().language
    }

    data class Result(val localizedUrl: String, val fallbackUrl: String)
}
