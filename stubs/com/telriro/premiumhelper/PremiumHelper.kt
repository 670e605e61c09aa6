// Stand-in for the monetisation SDK's hub, which no registry serves: the members this project's
// code calls, written from those calls. Its billing answers unpaid: only a test's own call can
// record a purchase (Preferences.hasActivePurchases).
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.billing.OfferResult
import com.telriro.premiumhelper.billing.PurchaseResult
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.serverdriven.ServerDrivenIntentResolver
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.toto.TotoFeature
import com.telriro.premiumhelper.toto.TotoInitWorker
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.ActivePurchase
import com.telriro.premiumhelper.util.PHResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import paywall.PaywallIntentProvider

class PremiumHelper private constructor(
    val application: Application,
    val appConfiguration: PremiumHelperConfiguration
) {
    val analytics = Analytics()
    val preferences = Preferences(application)
    val configuration = Configuration(appConfiguration)
    private val phScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val consentManager = ConsentManager(application, phScope, analytics, configuration, preferences)
    val relaunchCoordinator = RelaunchCoordinator(preferences).also { application.registerActivityLifecycleCallbacks(it) }
    val eventsManager = EventsManager(preferences)
    val onboarding = Onboarding(preferences)
    val totoFeature = TotoFeature(configuration)
    val isInitialized = true

    // The store: the prices of the SKUs that the configuration names, as far as they are known.
    private val skuPrices = mutableMapOf<String, String>()

    /** The store's answer to the next purchase. The stand-in has no store: only a test sets it. */
    var nextPurchase: Purchase? = null

    // The server-driven paywall: its layout loads at the start from the configuration's ph_paywall,
    // when one is set (from the cache alone while the device is offline); while one is loaded, a
    // paywall request opens it instead of the View paywall.
    val layoutManager = ServerDrivenLayoutManager(configuration, analytics) { context ->
        context.getSystemService(ConnectivityManager::class.java)?.activeNetwork == null
    }
    private val paywallIntentProvider: PaywallIntentProvider = ServerDrivenIntentResolver(layoutManager)

    init {
        if (configuration.get(ConfigKeys.PH_PAYWALL).isNotEmpty()) {
            phScope.launch { layoutManager.loadLayout(application, 10_000) }
        }
    }

    fun paywallIntent(context: Context, screenType: PremiumScreenType, viewPaywall: Class<out Activity>): Intent =
        (paywallIntentProvider.createIntent(context, screenType, null) ?: Intent(context, viewPaywall))
            .putExtra("premium_screen_type", screenType)

    fun hasActivePurchase(): Boolean = preferences.hasActivePurchase()

    fun isPrivacyOptionsRequired(): Boolean = consentManager.isPrivacyOptionsRequired()

    fun showPrivacyOptionsForm(activity: Activity) {
        consentManager.showPrivacyOptionsForm(activity)
    }

    fun ignoreNextAppStart() {
        relaunchCoordinator.ignoreNextAppStart()
    }

    fun showStartLikeProScreen(context: Context) {
        context.startActivity(
            paywallIntent(context, PremiumScreenType.START_LIKE_PRO, StartLikeProActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        )
    }

    fun shouldOpenMainActivity(): Boolean = preferences.isOnboardingComplete

    fun setSkuPrice(sku: String, price: String) {
        skuPrices[sku] = price
    }

    suspend fun getOffer(sku: String): PHResult<OfferResult> =
        if (sku.isBlank()) PHResult.Failure(IllegalArgumentException("No SKU"))
        else PHResult.Success(OfferResult.OneTime(sku, skuPrices[sku]))

    /** Unpaid, unless a test has given the store's answer (nextPurchase). */
    fun purchase(activity: Activity, offer: OfferResult): Flow<PurchaseResult> = flow {
        val purchase = nextPurchase.also { nextPurchase = null }
        if (purchase == null) {
            val unpaid = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("No store: ${offer.sku()} stays unpaid")
                .build()
            emit(PurchaseResult(unpaid, null))
        } else {
            preferences.hasActivePurchases = true
            val paid = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
            emit(PurchaseResult(paid, listOf(ActivePurchase(purchase))))
        }
    }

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
            TotoInitWorker.enqueuePeriodicWork(application)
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

    // Google Play's in-app review; where Play cannot give one, the store page opens instead.
    fun showInAppReview(activity: Activity) {
        val manager = com.google.android.play.core.review.ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else {
                openUrl(activity, "market://details?id=${activity.packageName}")
            }
        }
    }

    fun showRateDialog(fm: androidx.fragment.app.FragmentManager) {
        android.util.Log.i("PremiumHelper", "rate dialog asked for")
    }
}
