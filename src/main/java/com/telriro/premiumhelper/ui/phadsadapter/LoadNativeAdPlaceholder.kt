/*
 * Throws NullPointerException on every call, so any caller must handle it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

suspend fun AdLoader.loadNativeAdPlaceholder() {
    throw NullPointerException()
}
