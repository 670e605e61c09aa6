// Part of the SDK stand-in (see PremiumHelper.kt): the relaunch. When the app is opened again
// (its first activity starts after all were stopped), the activity implementing a_2 gets the
// relaunch callback, unless ignoreNextAppStart() asked to skip this return.
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import com.telriro.premiumhelper.util.ActivityTrackingBase

class RelaunchCoordinator : ActivityTrackingBase() {
    /** A paywall screen: returning to it is no relaunch. */
    interface StateOwner

    /** Another screen of the SDK: returning to it is no relaunch. */
    interface ActivityMarker

    private var startedActivities = 0
    private var launched = false
    private var ignoreNextStart = false

    fun ignoreNextAppStart() {
        ignoreNextStart = true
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
        (activity as? a_2)?.b(q())
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }
}
