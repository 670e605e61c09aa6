// Part of the SDK stand-in (see PremiumHelper.kt): an offer the store gives for a SKU.
package com.telriro.premiumhelper.billing

import com.android.billingclient.api.ProductDetails

sealed class OfferResult {
    abstract fun sku(): String

    /** An offer known by its SKU and price alone. */
    class OneTime(val sku: String, val price: String?) : OfferResult() {
        override fun sku() = sku
    }

    /** An offer with the store's product details. */
    class Product(val productDetails: ProductDetails) : OfferResult(), Success {
        override fun sku(): String = productDetails.productId
        override fun productDetails() = productDetails
    }

    object None : OfferResult() {
        override fun sku() = ""
    }

    /** An offer that failed to load; the paywall leaves it out. */
    interface Error

    /** An offer that loaded with the store's product details. */
    interface Success {
        fun productDetails(): ProductDetails?
    }
}
