/*
 * Runs consent collection through the User Messaging Platform and publishes each result to a state
 * flow that starts as null. On construction it launches two coroutines in the shared scope. One
 * waits for the first started activity, requests a consent info update and publishes the mapped
 * status if ads may be requested. The other logs every non-null status and reports granted consent
 * to analytics. gatherConsent repeats the update from a caller's activity and then shows the form
 * if the platform asks for it, while an active purchase or a disabled config key short-circuits
 * both paths to NotRequired.
 */
package com.telriro.premiumhelper.consent

import android.app.Activity
import android.app.Application
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.telriro.blytics.onConsentInfoReady
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger

class ConsentManager(
    internal val application: Application,
    private val phScope: CoroutineScope,
    internal val analytics: Analytics,
    private val configuration: Configuration,
    private val preferences: Preferences,
) : ConsentProvider {

    /**
     * This single instance is read by every status mapping and requirement check below.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(application)

    /**
     * Null until the first result is published, and awaitStatus and the collector skip that null.
     * A status equal to the current one does not reach the collector again.
     */
    private val statusFlow = MutableStateFlow<ConsentStatus?>(null)

    private val isConsentRequestDisabled: Boolean
        get() = !configuration.get(ConfigKeys.PH_CONSENT_REQUEST_ENABLED)

    /**
     * Evaluated on every read, so a purchase or a config change after construction affects later
     * calls.
     */
    private val isConsentSkipped: Boolean
        get() = preferences.hasActivePurchase() || isConsentRequestDisabled

    val isConsentFormShown: Boolean
        get() = (mapConsentStatus(consentInformation) == ConsentStatus.Obtained)
            .also { Logger.log("ConsentManager: isConsentFormShown - $it") }

    /**
     * Set only after the first successful update and never reassigned afterwards, so it holds the
     * status this manager saw first.
     */
    private var consentState: ConsentStatus? = null

    /**
     * True only when the first update reported Required and the platform now reports Obtained,
     * meaning the user completed the form during this manager's lifetime.
     */
    val isConsentFormShownInSession: Boolean
        get() = ((consentState == ConsentStatus.Required) && mapConsentStatus(consentInformation) == ConsentStatus.Obtained)
            .also { Logger.log("ConsentManager: isConsentFormShownInCurrentSession - $it") }

    init {
        // Kickstart business consent fetching
        phScope.launch {
            if (isConsentSkipped) {
                // Analytics is told consent info is ready before the status is published and the
                // collector runs.
                analytics.onConsentInfoReady()
                publishStatus(ConsentStatus.NotRequired)
            } else {
                // Can request ad only if consent is available
                waitForActivity().requestConsentInfoUpdate()
                // When ads cannot be requested yet, this coroutine publishes nothing, and the
                // status then arrives through gatherConsent.
                if (consentInformation.canRequestAds()) {
                    analytics.onConsentInfoReady()
                    publishStatus()
                }
            }
        }

        // Collect the consent status when it changes
        phScope.launch {
            // The collector runs for as long as phScope stays active.
            statusFlow
                .filterNotNull()
                .collect(ConsentStatusCollector(this@ConsentManager))
        }
    }

    override suspend fun gatherConsent(activity: Activity): ConsentStatus {
        if (isConsentSkipped) {
            analytics.onConsentInfoReady()
            return ConsentStatus.NotRequired.also { publishStatus(it) }
        }
        val initialStatus = statusFlow.value
        // Example: if the init coroutine already published Obtained or NotRequired, canRequestAd
        // is true, so that value is returned with no update request and no form.
        if (initialStatus?.canRequestAd == true) {
            return initialStatus
        }

        // Business logic (no UI)
        activity.requestConsentInfoUpdate()
        analytics.onConsentInfoReady()

        // Show UI form
        activity.loadConsentForm()
        // A form error is ignored here, and the platform's current status is mapped and published
        // instead.
        publishStatus()

        return statusFlow.value ?: ConsentStatus.Unknown
    }

    override fun isPrivacyOptionsRequired(): Boolean {
        if (isConsentSkipped) return false
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    suspend fun awaitStatus(): ConsentStatus {
        // Returns at once if a status is already published, otherwise suspends until the first one
        // arrives.
        return statusFlow.filterNotNull().first()
    }

    /**
     * The dismissal listener resumes the coroutine, whether or not a form was actually shown.
     */
    private suspend fun Activity.loadConsentForm(): FormError? {
        return suspendCancellableCoroutine { cont ->
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                ConsentFormDismissedListener(cont)
            )
        }
    }

    private fun publishStatus(result: ConsentStatus? = null) {
        // Without an argument the status comes from the platform, for example OBTAINED after the
        // user accepts becomes Obtained.
        statusFlow.tryEmit(result ?: mapConsentStatus(consentInformation))
    }

    /**
     * Resumes with null on success or with the FormError on failure, so update failures never
     * throw into the caller.
     */
    private suspend fun Activity.requestConsentInfoUpdate(): FormError? {
        return suspendCancellableCoroutine { cont ->
            val debugSettings = ConsentDebugSettings.Builder(application)
                .build()

            // Marks the user as not under the age of consent.
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build()

            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                UpdateSuccessListener {
                    Logger.log("ConsentManager: requestConsentInfoUpdate SUCCESS")
                    // Only the first success sets it, so the Required snapshot survives later
                    // updates and can be compared by isConsentFormShownInSession.
                    if (consentState == null) {
                        consentState = mapConsentStatus(consentInformation)
                    }
                    cont.resume(null)
                },
                UpdateFailureListener(ConsentFailureCallback(cont))
            )
        }
    }

    private fun logFormClosed(e: FormError?) {
        Logger.log("ConsentManager: ConsentForm was closed")
    }

    fun showPrivacyOptionsForm(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, ::logFormClosed)
    }

    /**
     * Any other platform status, such as UNKNOWN, falls through to Unknown.
     */
    private fun mapConsentStatus(
        information: ConsentInformation
    ): ConsentStatus = when (information.consentStatus) {
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentStatus.NotRequired
        ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.Required
        ConsentInformation.ConsentStatus.OBTAINED -> ConsentStatus.Obtained
        else -> ConsentStatus.Unknown
    }

    private suspend fun waitForActivity(): Activity {
        return suspendCancellableCoroutine { cont ->
            val listener = ActivityStartListener(cont, this@ConsentManager)
            // Removes the listener if the wait is cancelled before any activity starts, for
            // example when phScope is cancelled, so it does not stay registered.
            cont.invokeOnCancellation {
                application.unregisterActivityLifecycleCallbacks(listener)
            }
            application.registerActivityLifecycleCallbacks(listener)
        }
    }

}
