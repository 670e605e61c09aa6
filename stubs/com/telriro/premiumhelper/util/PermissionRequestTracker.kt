// Part of the SDK stand-in (see ../PremiumHelper.kt): told which runtime permissions the app asked
// for once the user granted some; it logs them.
package com.telriro.premiumhelper.util

import android.app.Application
import android.util.Log

class PermissionRequestTracker(private val application: Application) {
    fun onPermissionsRequested(permissions: Array<String>) {
        Log.i("PremiumHelper", "${application.packageName} requested ${permissions.joinToString()}")
    }
}
