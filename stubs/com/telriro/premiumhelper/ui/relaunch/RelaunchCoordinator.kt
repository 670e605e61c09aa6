// Part of the SDK stand-in (see PremiumHelper.kt): the relaunch. When the app is opened again
// (its first activity starts after all were stopped), a user without a purchase gets the relaunch
// paywall, and the activity implementing RelaunchListener gets the relaunch callback once that
// paywall closes (at once when none is shown); ignoreNextAppStart() skips one such return.
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.util.ActivityTrackingBase
import java.lang.ref.WeakReference

class RelaunchCoordinator(private val preferences: Preferences) : ActivityTrackingBase() {
    /** A paywall screen: returning to it is no relaunch. */
    interface StateOwner

    /** Another screen of the SDK: returning to it is no relaunch. */
    interface ActivityMarker

    private var startedActivities = 0
    private var launched = false
    private var ignoreNextStart = false
    private var relaunched: WeakReference<RelaunchListener>? = null

    fun ignoreNextAppStart() {
        ignoreNextStart = true
    }

    fun isShowOnAppLaunch(): Boolean = !preferences.hasActivePurchase()

    fun onRelaunchClosed() {
        relaunched?.get()?.onRelaunchComplete(RelaunchResult())
        relaunched = null
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ > 0) return
        val reopened = launched
        launched = true
        if (!reopened || activity is StateOwner || activity is ActivityMarker) return
        if (ignoreNextStart) {
            ignoreNextStart = false
            return
        }
        relaunched = (activity as? RelaunchListener)?.let { WeakReference(it) }
        if (isShowOnAppLaunch()) {
            activity.startActivity(
                PremiumHelper.getInstance().paywallIntent(activity, PremiumScreenType.RELAUNCH, RelaunchActivity::class.java)
            )
        } else {
            onRelaunchClosed()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }
}
