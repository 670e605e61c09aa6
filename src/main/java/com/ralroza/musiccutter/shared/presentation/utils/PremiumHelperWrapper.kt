/*
 * Puts the app's calls into the PremiumHelper library behind one object, so screens can ask it for
 * purchase status, the need for privacy options, analytics events, ads, onboarding, terms, and
 * rating or review screens. Each forwarding call fetches the library instance afresh. The object
 * holds no state of its own.
 */
package com.ralroza.musiccutter.shared.presentation.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.ralroza.feedback.FeedbackActivity
import com.telriro.ads.AdRequestCallback
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

/**
 * Every member forwards to the PremiumHelper instance returned by getInstance(), except configure,
 * isPermissionGranted and showFeedbackDialog, which opens the app's feedback form. configure
 * passes the application and a configuration built with both flags false to
 * PremiumHelper.configure.
 */
@Suppress("unused")
object PremiumHelperWrapper {
    /**
     * No result is cached, so each call asks the library instance again.
     */
    fun isPremium(): Boolean {
        return PremiumHelper.getInstance().hasActivePurchase()
    }

    fun isPrivacyOptionsRequired(): Boolean {
        return PremiumHelper.getInstance().isPrivacyOptionsRequired()
    }

    /**
     * JvmStatic lets Java callers write PremiumHelperWrapper.ignoreNextAppStart() without going
     * through INSTANCE.
     */
    @JvmStatic
    fun ignoreNextAppStart() {
        PremiumHelper.getInstance().ignoreNextAppStart()
    }

    /**
     * params defaults to null and is passed through unchanged.
     */
    fun logEvent(name: String, params: Bundle? = null) {
        PremiumHelper.getInstance().analytics.logEvent(name, params)
    }

    fun showWelcome(context: Context) {
        PremiumHelper.getInstance().showWelcomeScreen(context)
    }

    fun showStartScreen(context: Context) {
        PremiumHelper.getInstance().showStartLikeProScreen(context)
    }

    fun showTermsScreen(appCompatActivity: AppCompatActivity) {
        PremiumHelper.getInstance().showTermsScreen(appCompatActivity)
    }

    fun showSplashAd(activity: AppCompatActivity, delay: Int) {
        PremiumHelper.getInstance().showSplashAd(activity, delay)
    }

    /**
     * delay defaults to 0.
     */
    fun showRewardAd(appCompatActivity: AppCompatActivity, delay: Int = 0) {
        PremiumHelper.getInstance().showRewardedAd(appCompatActivity, delay)
    }

    fun showInterstitial(activity: Activity) {
        // A new AdRequestCallback is created for each show, and the function returns nothing, so
        // the outcome of the show never reaches the caller.
        PremiumHelper.getInstance().adManager.interstitialAd.show(activity, AdRequestCallback())
    }

    fun showBanner(activity: Activity) {
        PremiumHelper.getInstance().showBanner(activity)
    }

    fun configure(application: Application) {
        PremiumHelper.configure(
            application,
            PremiumHelperConfiguration.ConfigBuilder(application, false)
                .setDebug(false)
                .build()
        )
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        // Only an exact PERMISSION_GRANTED counts as granted; any other result returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun showFeedbackDialog(activity: Activity, source: String) {
        // Starts FeedbackActivity with an explicit intent from the given activity, with no extras
        // attached.
        activity.startActivity(Intent(activity, FeedbackActivity::class.java))
    }

    fun showInAppReview(activity: Activity) {
        PremiumHelper.getInstance().showInAppReview(activity)
    }

    fun showRateDialog(fm: FragmentManager) {
        PremiumHelper.getInstance().showRateDialog(fm)
    }
}
