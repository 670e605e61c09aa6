// Part of the SDK stand-in (see PremiumHelper.kt): the configuration the app hands to configure().
package com.telriro.premiumhelper.configuration.appconfig

import android.app.Application

class PremiumHelperConfiguration private constructor(val application: Application, val debug: Boolean) {

    class ConfigBuilder(private val application: Application, private var debug: Boolean) {
        fun setDebug(debug: Boolean): ConfigBuilder = apply { this.debug = debug }

        fun build(): PremiumHelperConfiguration = PremiumHelperConfiguration(application, debug)
    }
}
