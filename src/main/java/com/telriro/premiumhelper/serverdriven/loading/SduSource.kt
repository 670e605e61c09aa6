package com.telriro.premiumhelper.serverdriven.loading

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Where a layout was requested from, for analytics: the host of its URL.
 */
data class SduSource(val host: String) {
    companion object {
        fun fromUrl(url: String) = SduSource(url.toHttpUrlOrNull()?.host ?: url)
    }
}
