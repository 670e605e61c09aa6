/*
 * Checks AppUpdateReceiver, which the manifest registers for the package-replaced broadcast. On an
 * update it opens a billing connection. When handlePurchases gets an OK answer with no purchases,
 * it sets the billing_2_updated preference and closes the connection. Once that flag is set, a
 * later update opens no connection. A purchase that is not a verified pro item leaves the flag
 * unset, so the next update tries again.
 */
package com.ralroza.musiccutter.receiver

import android.app.Application
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdateReceiverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val updated = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)

    /**
     * Read from the default preferences, with false when the key is missing.
     */
    private fun flag() = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("billing_2_updated", false)

    @Test
    fun anUpdateConnectsToBillingOnceAndRecordsThatNothingIsOwned() {
        // setPackage limits the query to this app, so exactly one declared receiver must match.
        val declared = app.packageManager.queryBroadcastReceivers(updated.setPackage(app.packageName), 0)
        assertEquals(AppUpdateReceiver::class.java.name, declared.single().activityInfo.name)

        val receiver = AppUpdateReceiver()
        receiver.onReceive(app, updated)
        // Calls the purchase handler directly with an OK response and an empty list, as the
        // billing answer would arrive.
        receiver.handlePurchases(app, BillingClient.BillingResponseCode.OK, emptyList())
        assertTrue(flag())
        assertEquals(BillingClient.ConnectionState.CLOSED, receiver.billingClient.connectionState)

        val later = AppUpdateReceiver()
        later.onReceive(app, updated)
        // With the flag already set, onReceive leaves billingClient null.
        assertNull(later.billingClient)
    }

    @Test
    fun aPurchaseThatIsNoVerifiedProItemLeavesTheFlagForTheNextUpdateAndEndsTheConnection() {
        val receiver = AppUpdateReceiver()
        receiver.onReceive(app, updated)
        // With an empty signature this purchase does not pass as a verified pro item, so the flag
        // below stays false.
        val purchase = Purchase("""{"productId":"com.ralroza.musiccutter.pro","purchaseState":1,"purchaseToken":"t"}""", "")
        receiver.handlePurchases(app, BillingClient.BillingResponseCode.OK, listOf(purchase))
        assertFalse(flag())
        assertEquals(BillingClient.ConnectionState.CLOSED, receiver.billingClient.connectionState)
    }
}
