/*
 * Receives each status from the manager's flow and logs it. When the status allows ad requests, it
 * also tells analytics that consent was granted.
 */
package com.telriro.premiumhelper.consent

import com.telriro.blytics.onConsentGranted
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger

internal class ConsentStatusCollector(
    private val manager: ConsentManager
) : FlowCollector<ConsentStatus> {

    private suspend fun handleStatus(status: ConsentStatus) {
        Logger.log("ConsentManager: New consent RESULT - $status")
        if (status.canRequestAd) manager.analytics.onConsentGranted()
    }

    override suspend fun emit(value: ConsentStatus) {
        handleStatus(value)
    }

}
