// Part of the SDK stand-in (see PremiumHelper.kt): the relaunch callback that an activity
// implements, under the names the app's code gives it.
package com.telriro.premiumhelper.ui.relaunch

interface a_2 {
    fun b(result: q)
}
