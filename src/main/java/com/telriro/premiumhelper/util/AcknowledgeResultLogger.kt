/*
 * Callback for an acknowledge response that logs at debug level when isSuccess holds and at error
 * level otherwise, including the purchase and the response's b().
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.i

internal class AcknowledgeResultLogger(
    private val billing: Billing,
    private val purchase: Purchase
) : (i) -> Unit {
    override fun invoke(response: i) {
        if (response.isSuccess) {
            billing.logger.d("Auto Acknowledge $purchase result: ${response.b()}")
        } else {
            billing.logger.e("Auto Acknowledge $purchase failed ${response.b()}")
        }
    }
}
