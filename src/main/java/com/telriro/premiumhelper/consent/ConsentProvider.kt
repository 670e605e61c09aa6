/*
 * Contract for collecting consent from an activity and checking privacy options.
 */
package com.telriro.premiumhelper.consent

import android.app.Activity

interface ConsentProvider {

    suspend fun gatherConsent(activity: Activity): ConsentStatus

    fun isPrivacyOptionsRequired(): Boolean

}
