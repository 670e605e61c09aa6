/*
 * Sends a single campaign attribution request for the app install when configuration enables it,
 * and reports each outcome to analytics. Constructing the class starts the work: the init block
 * checks the config flag and launches an IO coroutine that waits for the consent status, then
 * calls makeAttributionRequest. That method gathers the advertising ID, campaign link, user agent,
 * IP address, app version and timestamp, then calls the attribution API. The "PH_ATTR_SENT"
 * preference is read before sending and written only after a successful response, so any failure
 * leads to another attempt the next time an instance is created.
 */
package com.telriro.premiumhelper.attribution

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.os.bundleOf
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.consent.ConsentStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.NetworkInterface
import java.net.URL
import java.time.Instant
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import logging.Logger

/**
 * Creating an instance is what triggers the request, so each construction may make at most one
 * attempt, and the persisted flag stops repeats after a success.
 */
internal class AttributionManager(
    private val phScope: CoroutineScope,
    private val application: Application,
    private val configuration: Configuration,
    private val preferences: Preferences,
    private val analytics: Analytics,
    private val consentManager: ConsentManager
) {

    /**
     * Property initializers and init blocks run in declaration order, so this client already
     * exists when the init block launches the coroutine that uses it.
     */
    private val attributionApi: AttributionApi = Retrofit.Builder()
        .baseUrl("https://www.googleadservices.com/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // BODY level logs full request and response headers and bodies, including the
                    // advertising ID and IP query values.
                    level = HttpLoggingInterceptor.Level.BODY
                })
                .connectTimeout(30000, TimeUnit.SECONDS)
                .readTimeout(30000, TimeUnit.SECONDS)
                .callTimeout(30000, TimeUnit.SECONDS)
                .build()
        )
        .build()
        .create(AttributionApi::class.java)

    init {
        Logger.log("[AttributionManager] init")

        // Check if campaign attribution is enabled
        if (!configuration.get<Boolean>(ConfigKeys.PH_CAMPAIGN_ATTRIBUTION_ENABLED)) {
            // The return leaves only the init block, so the instance stays alive but never sends
            // anything.
            Logger.log("[AttributionManager] Campaign attributions disabled in config. Return.")
            return
        }

        // Wait for the consent result before sending the request
        phScope.launch(Dispatchers.IO) {
            // Suspends until consent is resolved; the IO dispatcher matters because the steps that
            // follow make blocking calls for the advertising ID and the public IP.
            val consentStatus = consentManager.awaitStatus()

            makeAttributionRequest(consentStatus)
        }
    }

    private fun isAttributionSent(): Boolean {
        // Defaults to false, so a fresh install with no stored value proceeds to send.
        return preferences.getBoolean("PH_ATTR_SENT", false)
    }

    private fun getTimestamp(): String {
        val instant = Instant.now()
        // Example: epochSecond 1700000000 and nano 123456789 give "1700000000.123456". The
        // fraction is nano / 1000, zero-padded to six digits, so nano 5000 gives ".000005".
        val longValue = instant.epochSecond * 1_000_000_000 + instant.nano.toLong()

        val secondsPart = longValue / 1_000_000_000
        // Despite its name, this value holds microseconds: the nanosecond remainder divided by
        // 1000, in the range 0 to 999999, which is why six-digit padding always fits.
        val millisecondsPart = (longValue % 1_000_000_000) / 1_000

        return "$secondsPart.${millisecondsPart.toString().padStart(6, '0')}"
    }

    /**
     * For package "a.b" on release 14, this yields "a.b/Android 14 (Android 14; <locale>; <model>;
     * Build/<id>)", with the OS text repeated in both places.
     */
    private fun getUserAgent() = "${application.packageName}/${"Android ${android.os.Build.VERSION.RELEASE}"} (${"Android ${android.os.Build.VERSION.RELEASE}"}; ${Locale.getDefault()}; ${android.os.Build.MODEL}; Build/${android.os.Build.ID})"

    /**
     * Blocking call that must stay off the main thread; any exception yields null, which
     * makeAttributionRequest treats as a missing mandatory parameter.
     */
    private fun getAdvertisingId(): String? {
        return try {
            val rdid = AdvertisingIdClient.getAdvertisingIdInfo(application).id
            Logger.log("[AttributionManager] getAdvertisingId. Result = $rdid")
            rdid
        } catch (e: Exception) {
            Logger.e(e, "[AttributionManager] Failed to getAdvertisingId")
            null
        }
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6; it is used only when the public lookup fails.
     */
    private fun getLocalIpAddress(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (networkInterface in interfaces) {
                val addresses = networkInterface.inetAddresses
                for (address in addresses) {
                    if (!address.isLoopbackAddress) {
                        Logger.log("[AttributionManager] getLocalIpAddress. Result = ${address.hostAddress}")
                        return address.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "[AttributionManager] Failed to getLocalIpAddress")
        }

        Logger.log("[AttributionManager] getLocalIpAddress. Result = null")
        return null
    }

    private fun getPublicIpAddress(): String? {
        try {
            // A blocking plain-text GET to an external IP echo service; trim removes any trailing
            // newline from the body.
            val public = URL("https://api.ipify.org").readBytes().decodeToString().trim()
            Logger.log("[AttributionManager] getPublicIPAddress. Result = $public")
            return public
        } catch (e: Exception) {
            Logger.e(e, "[AttributionManager] Failed to getPublicIPAddress")
        }

        return null
    }

    private suspend fun makeAttributionRequest(consentStatus: ConsentStatus) {
        Logger.log("[AttributionManager] makeAttributionRequest")

        // The flag is checked only after the consent wait, inside the coroutine, rather than in
        // init.
        if (isAttributionSent()) {
            // Attributes were sent before
            Logger.log("[AttributionManager] attributes were sent before. Return")
            return
        }

        // Logged on every attempt that reaches this point, so unsent or failing installs emit it
        // again on each construction.
        analytics.logEvent("ph_open")

        // campaign attribution link and advertising ID are mandatory parameters
        val campaignAttributionLink = configuration.get<String>(ConfigKeys.PH_CAMPAIGN_ATTRIBUTION_LINK).ifEmpty { null }
        val advertisingId = getAdvertisingId()
        if (advertisingId.isNullOrEmpty() || campaignAttributionLink.isNullOrEmpty()) {
            // Insufficient params to send request
            Logger.warning("[AttributionManager] Insufficient params:linkId=$campaignAttributionLink,rdid=$advertisingId")

            analytics.logEvent("campaign_insufficient_params", bundleOf(
                "rdid" to advertisingId,
                "linkId" to campaignAttributionLink
            ))
            // Returns without marking as sent, so a later construction retries.
            return
        }

        val userAgent = getUserAgent()
        // The public address is preferred; if both lookups fail, an empty string is sent as the
        // IP.
        val publicIpAddress = getPublicIpAddress() ?: getLocalIpAddress()
        val appVersionString = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_META_DATA).versionName

        // Only ConsentStatus.NotRequired gives 0; every other status sends 1.
        val consentFlag = if (consentStatus is ConsentStatus.NotRequired) 0 else 1
        val timestamp = getTimestamp()

        try {
            Logger.log("[AttributionManager] Sending request")
            val response = attributionApi.getAttribution(
                userAgent = userAgent,
                ipAddress = publicIpAddress ?: "",
                linkId = campaignAttributionLink,
                advertisingId = advertisingId,
                consentFlag = consentFlag,
                versionName = appVersionString ?: "",
                osVersion = android.os.Build.VERSION.RELEASE,
                appVersion = appVersionString ?: "",
                timestamp = timestamp
            )

            if (response.isSuccessful) {
                // Only a successful HTTP response sets the flag, and the flag is written before
                // the response body is examined.
                markAttributionSent()

                logAttributionResponse(response.body(), response.raw())
            } else {
                // The error body may be null, in which case the event carries a null "response".
                val string = response.errorBody()?.string()
                Logger.warning("[AttributionManager] Not a success response:" + string)

                analytics.logEvent("campaign_network_error", bundleOf(
                    "response" to string
                ))
            }
        } catch (e: Exception) {
            // Network failures and exceptions thrown while building the request land here, leaving
            // the flag unset so a later run retries.
            Logger.e(e, "[AttributionManager] Failed to send request.")

            analytics.logEvent("campaign_attribution_crash", bundleOf(
                "msg" to e.message
            ))
        }
    }

    private fun markAttributionSent() {
        // This is the only place the flag is written; nothing in this class clears it.
        preferences.putBoolean("PH_ATTR_SENT", true)
    }

    /**
     * A null body logs campaign_bad_response with the HTTP status message. Otherwise
     * campaign_valid_response is logged first, followed by either campaign_not_attributed or
     * campaign_attributed.
     */
    private fun logAttributionResponse(attrResponse: AttributionResponse?, raw: Response) {
        if (attrResponse == null) {
            analytics.logEvent("campaign_bad_response", bundleOf(
                "response" to raw.message
            ))
            return
        }

        analytics.logEvent("campaign_valid_response", bundleOf(
            "response" to attrResponse.toString()
        ))

        if (!attrResponse.attributed) {
            analytics.logEvent("campaign_not_attributed")
            return
        }

        // Only the first ad event is reported; with an empty list, nothing is logged after
        // campaign_valid_response.
        val adEvent = attrResponse.adEvents.getOrNull(0) ?: return

        analytics.logEvent("campaign_attributed", bundleOf(
            "ad_event_id" to adEvent.adEventId,
            "conversion_metric" to adEvent.conversionMetric,
            "campaign_type" to adEvent.campaignType,
            "campaign_id" to adEvent.campaignId,
            "campaign_name" to adEvent.campaignName,
            "ad_type" to adEvent.adType,
            "external_customer_id" to adEvent.externalCustomerId,
            "location" to adEvent.location,
            "network_type" to adEvent.networkType,
            "network_subtype" to adEvent.networkSubtype,
            "ad_group_id" to adEvent.adGroupId
        ))
    }

    companion object
}
