// Stand-in for Google's User Messaging Platform (consent SDK), which no registry serves: only the
// members ConsentManager calls. With no consent server, consent counts as required until the user
// answers the stand-in's form (a plain dialog); the answer is kept in the app's preferences.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.ralroza.musiccutter.R

class FormError(val message: String)

class ConsentDebugSettings private constructor() {
    class Builder(context: Context) {
        fun build() = ConsentDebugSettings()
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this
        fun setConsentDebugSettings(settings: ConsentDebugSettings) = this
        fun build() = ConsentRequestParameters()
    }
}

object ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class ConsentInformation internal constructor(internal val context: Context) {
    private val prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)
    private var updated = false

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    var consentStatus: Int
        get() = if (updated) prefs.getInt("status", ConsentStatus.REQUIRED) else ConsentStatus.UNKNOWN
        internal set(value) = prefs.edit().putInt("status", value).apply()

    /**
     * This is always REQUIRED once updated here, while the library takes this status from its
     * server.
     */
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = if (updated) PrivacyOptionsRequirementStatus.REQUIRED else PrivacyOptionsRequirementStatus.UNKNOWN

    /**
     * This is true only for OBTAINED here; the library also allows ads when consent is
     * NOT_REQUIRED.
     */
    fun canRequestAds(): Boolean = consentStatus == ConsentStatus.OBTAINED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        // This ignores the activity and parameters, succeeds at once and never calls onFailure,
        // while the library asks its server asynchronously.
        updated = true
        onSuccess.onConsentInfoUpdateSuccess()
    }
}

object UserMessagingPlatform {
    private var information: ConsentInformation? = null

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation =
        information?.takeIf { it.context == context.applicationContext }
            ?: ConsentInformation(context.applicationContext).also { information = it }

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (getConsentInformation(activity).consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            showPrivacyOptionsForm(activity, listener)
        } else {
            listener.onConsentFormDismissed(null)
        }
    }

    /** The form: any answer records the user's choice as obtained consent. */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val information = getConsentInformation(activity)
        val answered = DialogInterface.OnClickListener { _, _ ->
            information.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.ump_consent_message)
            .setPositiveButton(R.string.ump_consent_allow, answered)
            .setNegativeButton(R.string.ump_consent_deny, answered)
            .setOnDismissListener { listener.onConsentFormDismissed(null) }
            .show()
    }
}
