/*
 * Reports ad revenue and purchase revenue to the Singular SDK. initializeSingular starts a
 * coroutine on the shared scope that gets the app instance id and passes it to the SDK as the
 * custom user id. The configuration flag can stop initialization and ad revenue reporting, but
 * trackPurchase does not check it.
 */
package com.telriro.premiumhelper.singular

import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.singular.sdk.Singular
import com.singular.sdk.SingularAdData
import com.singular.sdk.SingularConfig
import com.telriro.ads.PaidImpressionData
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PhResourceIds
import com.telriro.premiumhelper.billing.PurchaseInfo
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.AppInstanceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger

internal class SingularManager(
    private val application: Application,
    private val phScope: CoroutineScope,
    private val configuration: Configuration,
    private val appInstanceId: AppInstanceId
) {
    fun initializeSingular() {
        if (!isSingularEnabled()) {
            Logger.i("[SingularManager] initializeSingular() called. Singular disabled by configuration.")
            return
        }

        // The try only surrounds the launch call, so an exception thrown inside the coroutine body
        // is not caught by this block.
        try {
            phScope.launch {
                Logger.i("[SingularManager] Starting to fetch userId")
                val userId = appInstanceId.getOrCreate()
                Logger.i("[SingularManager] userId fetched, value=$userId")
                val config = SingularConfig(
                    application.getString(PhResourceIds.ph_singular_api_key),
                    application.getString(PhResourceIds.ph_singular_secret_key)
                ).withCustomUserId(userId)

                // The SDK is initialized only after the user id is available, so the custom user
                // id is already set when init runs.
                Singular.init(application, config)
                Logger.i("[SingularManager] SDK initialized successfully")
            }
        } catch (e: Exception) {
            Logger.i("[SingularManager] SDK initialization failed:${e.message}")
        }
    }

    fun isSingularEnabled(): Boolean {
        return configuration.get(ConfigKeys.PH_SINGULAR_ENABLED)
    }

    fun onPaidAdImpression(paidImpressionData: PaidImpressionData) {
        if (!isSingularEnabled()) {
            Logger.i("[SingularManager] onPaidAdImpression() called. Singular disabled by configuration.")
            return
        }

        val revenue = paidImpressionData.revenue
        // Impressions with zero or negative revenue, such as 0.0, are not reported.
        if (revenue <= 0.0) {
            Logger.i("[SingularManager] onPaidAdImpression() called. Revenue <= 0. Return.")
            return
        }

        // This when covers both AdsProvider values with no else branch, so adding a provider
        // requires adding its partner name here.
        val mediationPartner = when (paidImpressionData.adsProvider) {
            Configuration.AdsProvider.ADMOB -> "AdMob"
            Configuration.AdsProvider.APPLOVIN -> "AppLovin"
        }
        val singularAdData = SingularAdData(
            mediationPartner,
            paidImpressionData.currencyCode,
            revenue
        )
        singularAdData.withAdUnitId(paidImpressionData.adUnitId)
        // A null network name is sent as "unknown" instead of being left out.
        singularAdData.withNetworkName(paidImpressionData.networkName ?: "unknown")
        singularAdData.withAdType(paidImpressionData.adType.toString())
        singularAdData.put(VERSION_KEY, "5.2.1")

        Singular.adRevenue(singularAdData)
    }

    fun trackPurchase(purchase: PurchaseInfo) {
        // If a purchase has no product details, nothing is reported.
        val productDetails = purchase.productDetails ?: return

        // One-time products use their single offer. Subscriptions use the first pricing phase of
        // the first offer, and a missing offer or phase gives null.
        val offer = if (productDetails.productType == BillingClient.ProductType.INAPP) {
            productDetails.oneTimePurchaseOfferDetails
        } else {
            productDetails
                .subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull()
        }

        val currencyCode: String
        // The price stays in micros until it is sent, so 4_990_000 is reported as 4.99.
        val price: Long
        // A null offer, or any other type, returns without reporting anything.
        when (offer) {
            is ProductDetails.OneTimePurchaseOfferDetails -> {
                currencyCode = offer.priceCurrencyCode
                price = offer.priceAmountMicros
            }

            is ProductDetails.PricingPhase -> {
                currencyCode = offer.priceCurrencyCode
                price = offer.priceAmountMicros
            }

            else -> return
        }

        // Prices are given in micros
        Singular.revenue(
            currencyCode,
            price / 1_000_000.0,
            purchase,
            mapOf(VERSION_KEY to "5.2.1")
        )
    }

    companion object {
        /**
         * Both ad revenue and purchase events are tagged with this key.
         */
        private const val VERSION_KEY = "premium_helper_version"
    }
}
