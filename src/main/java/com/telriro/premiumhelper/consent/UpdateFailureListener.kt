/*
 * Adapts a Kotlin function to the platform's update failure listener and forwards the error
 * unchanged.
 */
package com.telriro.premiumhelper.consent

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

internal class UpdateFailureListener(
    private val function: (FormError) -> Unit
) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(e: FormError) = function(e)
}
