// Part of the SDK stand-in (see ../PremiumHelper.kt), under the name the app's code gives it: told
// which runtime permissions the app asked for once the user granted some; it logs them.
package com.telriro.premiumhelper.util

import android.app.Application
import android.util.Log

class z(private val application: Application) {
    fun j(permissions: Array<String>) {
        Log.i("PremiumHelper", "${application.packageName} requested ${permissions.joinToString()}")
    }
}
