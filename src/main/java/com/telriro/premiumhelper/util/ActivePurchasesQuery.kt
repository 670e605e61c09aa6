/*
 * Runs the in-app and subscription purchase queries concurrently and merges their lists. It then
 * records in preferences and LiveData whether anything is active, and starts PostActivePurchases
 * in a child coroutine before returning the list.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.d
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class ActivePurchasesQuery(
    private val billing: Billing,
    private val client: d
) {
    suspend fun CoroutineScope.run(): PHResult.Success<List<ActivePurchase>> {
        val inapp = async { InappPurchasesQuery(billing, client).run() }
        val subs = async { SubsPurchasesQuery(billing, client).run() }
        // Both awaits finish before anything is stored, and in-app entries come before
        // subscription entries.
        val purchases = inapp.await() + subs.await()

        val hasSetting = PremiumHelperUtils.hasActivePurchaseSetting(
            billing.application,
            billing.configuration.getValue(Configuration.O)
        )
        // True when either query found purchases or the setting holds, so an empty list with the
        // setting still counts as active.
        billing.preferences.hasActivePurchases = purchases.isNotEmpty() || hasSetting
        billing.hasActivePurchasesLiveData.value = billing.preferences.hasActivePurchases

        // Run the follow-up work on the IO dispatcher
        launch(Dispatchers.IO) {
            PostActivePurchases(billing, purchases).run()
        }

        billing.logger.i("Purchases: $purchases")
        return PHResult.Success(purchases)
    }
}
