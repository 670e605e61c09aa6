/*
 * Turns a failed consent info update into a log entry and resumes the waiting coroutine with the
 * error as its result.
 */
package com.telriro.premiumhelper.consent

import com.google.android.ump.FormError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import logging.Logger

internal class ConsentFailureCallback(
    private val continuation: CancellableContinuation<FormError?>
) : (FormError) -> Unit {

    private fun logUpdateFailure(error: FormError) {
        Logger.log("ConsentManager: requestConsentInfoUpdate FAILED. Error - ${error.message}")
        // The caller receives the error as a return value instead of an exception.
        continuation.resume(error)
    }

    override fun invoke(error: FormError) = logUpdateFailure(error)
}
