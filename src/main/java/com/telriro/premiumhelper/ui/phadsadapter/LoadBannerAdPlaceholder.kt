/*
 * Throws NullPointerException on every call and does nothing else.
 */
package com.telriro.premiumhelper.ui.phadsadapter

suspend fun AdLoader.loadBannerAdPlaceholder() {
    throw NullPointerException()
}
