// Part of the SDK stand-in (see PremiumHelper.kt): the configuration the app hands to configure().
// The app names no activities of its own: the main one is its launcher activity, and it has no intro.
package com.telriro.premiumhelper.configuration.appconfig

import android.app.Activity
import android.app.Application

class PremiumHelperConfiguration private constructor(val application: Application, val debug: Boolean) {

    @Suppress("UNCHECKED_CAST")
    val mainActivityClass: Class<out Activity>?
        get() = application.packageManager.getLaunchIntentForPackage(application.packageName)
            ?.component?.let { Class.forName(it.className) as Class<out Activity> }

    val introActivityClass: Class<out Activity>? = null

    class ConfigBuilder(private val application: Application, private var debug: Boolean) {
        fun setDebug(debug: Boolean): ConfigBuilder = apply { this.debug = debug }

        fun build(): PremiumHelperConfiguration = PremiumHelperConfiguration(application, debug)
    }
}
