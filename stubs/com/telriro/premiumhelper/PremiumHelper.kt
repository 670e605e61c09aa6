// Stand-in for the monetisation SDK's hub, which no registry serves: the members this project's
// code calls, written from those calls. Its billing answers unpaid: only a test's own call can
// record a purchase (Preferences.hasActivePurchases).
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

class PremiumHelper private constructor(
    val application: Application,
    val appConfiguration: PremiumHelperConfiguration
) {
    val analytics = Analytics()
    val preferences = Preferences(application)

    fun hasActivePurchase(): Boolean = preferences.hasActivePurchase()

    // Called by the app's PremiumHelperWrapper; the issues that need them give them their work.
    fun isPrivacyOptionsRequired(): Boolean = false

    fun showPrivacyOptionsForm(activity: Activity) {}

    fun ignoreNextAppStart() {}

    fun showStartLikeProScreen(context: Context) {}

    fun showTermsScreen(activity: Activity) {}

    fun showPrivacyPolicy(activity: Activity) {}

    companion object {
        @Volatile
        private var instance: PremiumHelper? = null

        @JvmStatic
        fun getInstance(): PremiumHelper =
            instance ?: throw IllegalStateException("PremiumHelper.configure() was not called")

        @JvmStatic
        fun configure(application: Application, configuration: PremiumHelperConfiguration) {
            instance = PremiumHelper(application, configuration)
        }

        @JvmStatic
        fun trackShareAction() {
            getInstance().analytics.logEvent("share_action")
        }
    }
}
