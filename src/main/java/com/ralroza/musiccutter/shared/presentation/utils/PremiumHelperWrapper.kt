package com.ralroza.musiccutter.shared.presentation.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.telriro.ads.b_2
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

/**
 * Every member forwards to the PremiumHelper instance returned by P.a(), except configure,
 * isPermissionGranted and the two static-call helpers. configure passes the application and a
 * configuration built with both flags false to P.b.
 */
@Suppress("unused")
object PremiumHelperWrapper {
    fun isPremium(): Boolean {
        return PremiumHelper.P.a().r0()
    }

    fun isEligible(): Boolean {
        return PremiumHelper.P.a().X().b()
    }

    @JvmStatic
    fun init() {
        PremiumHelper.P.a().t0()
    }

    fun logEvent(name: String, params: Bundle? = null) {
        PremiumHelper.P.a().S().h0(name, params)
    }

    fun showWelcome(context: Context) {
        PremiumHelper.P.a().o0().a(context)
    }

    fun showStartScreen(context: Context) {
        PremiumHelper.P.a().n0().a(context)
    }

    fun showTermsScreen(appCompatActivity: AppCompatActivity) {
        PremiumHelper.P.a().S0(appCompatActivity)
    }

    fun showSplashAd(activity: AppCompatActivity, delay: Int) {
        PremiumHelper.P.a().N0(activity, delay)
    }

    /**
     * delay defaults to 0. The other arguments are fixed and cannot be set by callers.
     */
    fun showRewardAd(appCompatActivity: AppCompatActivity, delay: Int = 0) {
        PremiumHelper.G0(PremiumHelper.P.a(), appCompatActivity, -1, delay, null, 8, null)
    }

    fun showInterstitial(activity: Activity) {
        PremiumHelper.P.a().R().b().c(activity, b_2(false, 0L, 3, null))
    }

    fun showBanner(activity: Activity) {
        PremiumHelper.P.a().Z().c(activity)
    }

    fun configure(application: Application) {
        PremiumHelper.P.b(
            application,
            PremiumHelperConfiguration.a_2(application, false)
                .b(false)
                .a()
        )
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return c6.b_2.a(context, permission)
    }

    fun showFeedbackDialog(activity: Activity, source: String) {
        PremiumHelper.P.a().h0().b(activity, source)
    }

    fun showInAppReview(activity: Activity) {
        PremiumHelper.P.a().P0(activity)
    }

    fun showFragmentDialog(fm: FragmentManager) {
        PremiumHelper.R0(PremiumHelper.P.a(), fm, 0, null, null, 14, null)
    }
}
