/*
 * Adapts a no-argument Kotlin function to the platform's update success listener.
 */
package com.telriro.premiumhelper.consent

import com.google.android.ump.ConsentInformation

internal class UpdateSuccessListener(
    private val function: () -> Unit
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() = function()
}
