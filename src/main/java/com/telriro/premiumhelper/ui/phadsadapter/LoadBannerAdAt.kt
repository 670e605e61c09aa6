/*
 * Adds one banner view on the main thread and logs any exception instead of rethrowing it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

suspend fun AdLoader.loadBannerAdAt(index: Int) {
    try {
        withContext(Dispatchers.Main) {
            addBannerView()
        }
    } catch (e: Exception) {
        Logger.error("Failed to load ad: ${e.message}")
    } finally {
        // Runs after both success and failure, so one failed banner does not stop loading at index
        // + 1.
        loadBannerAd(index + 1)
    }
}
