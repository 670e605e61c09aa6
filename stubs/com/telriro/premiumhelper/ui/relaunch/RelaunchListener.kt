// Part of the SDK stand-in (see PremiumHelper.kt): the relaunch callback that an activity
// implements.
package com.telriro.premiumhelper.ui.relaunch

interface RelaunchListener {
    fun onRelaunchComplete(result: RelaunchResult)
}
