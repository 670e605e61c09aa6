/*
 * Holds a banner ad's identifier and an optional size, null by default.
 */
package com.telriro.ads.config

data class BannerConfig(
    val banner_id: String,
    val size: PHAdSize? = null
)
