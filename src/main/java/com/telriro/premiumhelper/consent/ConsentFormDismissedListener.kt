/*
 * Bridges the consent form's dismissal callback into a suspended coroutine. It logs the outcome
 * and resumes the coroutine with the form error, or with null when there was none.
 */
package com.telriro.premiumhelper.consent

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import logging.Logger

internal class ConsentFormDismissedListener(
    private val continuation: CancellableContinuation<FormError?>
) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(e: FormError?) {
        Logger.log("ConsentManager: loadAndShowConsentFormIfRequired completed. Error - ${e?.message}")
        continuation.resume(e)
    }
}
