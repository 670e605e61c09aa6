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

    // Ads, rate and support, called by the app's PremiumHelperWrapper. Ad services are not rebuilt:
    // each ad call only logs that it was asked for.
    val adManager = AdManager()

    class AdManager {
        val interstitialAd = InterstitialAd()
    }

    class InterstitialAd {
        fun show(activity: Activity, callback: com.telriro.ads.AdRequestCallback) {
            android.util.Log.i("PremiumHelper", "interstitial ad asked for by ${activity.localClassName}")
        }
    }

    fun showBanner(activity: Activity) {
        android.util.Log.i("PremiumHelper", "banner ad asked for by ${activity.localClassName}")
    }

    fun showSplashAd(activity: Activity, delay: Int) {
        android.util.Log.i("PremiumHelper", "splash ad asked for by ${activity.localClassName} after $delay ms")
    }

    fun showRewardedAd(activity: Activity, delay: Int) {
        android.util.Log.i("PremiumHelper", "rewarded ad asked for by ${activity.localClassName} after $delay ms")
    }

    fun showWelcomeScreen(context: Context) {
        android.util.Log.i("PremiumHelper", "welcome screen asked for")
    }

    // Joined to the app's feedback form when both are in the build.
    fun showContactSupport(activity: Activity, source: String) {
        android.util.Log.i("PremiumHelper", "contact support asked for from $source")
    }

    // Google Play's in-app review; where Play cannot give one, the store page opens instead.
    fun showInAppReview(activity: Activity) {
        val manager = com.google.android.play.core.review.ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else {
                activity.startActivity(
                    android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=${activity.packageName}"))
                )
            }
        }
    }

    fun showRateDialog(fm: androidx.fragment.app.FragmentManager) {
        android.util.Log.i("PremiumHelper", "rate dialog asked for")
    }
}
