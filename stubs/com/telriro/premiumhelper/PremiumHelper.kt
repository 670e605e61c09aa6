// Stand-in for the monetisation SDK's hub, which no registry serves: the members this project's
// code calls, written from those calls. Its billing answers unpaid: only a test's own call can
// record a purchase (Preferences.hasActivePurchases).
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope

class PremiumHelper private constructor(
    val application: Application,
    val appConfiguration: PremiumHelperConfiguration
) {
    val analytics = Analytics()
    val preferences = Preferences(application)
    val configuration = Configuration(appConfiguration)
    private val phScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val consentManager = ConsentManager(application, phScope, analytics, configuration, preferences)
    val relaunchCoordinator = RelaunchCoordinator().also { application.registerActivityLifecycleCallbacks(it) }

    fun hasActivePurchase(): Boolean = preferences.hasActivePurchase()

    fun isPrivacyOptionsRequired(): Boolean = consentManager.isPrivacyOptionsRequired()

    fun showPrivacyOptionsForm(activity: Activity) {
        consentManager.showPrivacyOptionsForm(activity)
    }

    fun ignoreNextAppStart() {
        relaunchCoordinator.ignoreNextAppStart()
    }

    fun showStartLikeProScreen(context: Context) {}

    fun showTermsScreen(activity: Activity) {
        openUrl(activity, configuration.get(ConfigKeys.PH_TERMS_URL))
    }

    fun showPrivacyPolicy(activity: Activity) {
        openUrl(activity, configuration.get(ConfigKeys.PH_PRIVACY_URL))
    }

    // The browser leaves the app: coming back from it is no relaunch.
    private fun openUrl(activity: Activity, url: String) {
        ignoreNextAppStart()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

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
