// Part of the SDK stand-in (see PremiumHelper.kt): analytics events go to the log.
package com.telriro.premiumhelper

import android.os.Bundle
import android.util.Log

class Analytics {
    fun logEvent(name: String, params: Bundle? = null) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }
}
