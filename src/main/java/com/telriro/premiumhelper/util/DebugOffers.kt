/*
 * Loads developer-supplied offers from an optional debug.config JSON file in the app's external
 * files directory and registers each one with PremiumHelper as a debug offer. Reading and parsing
 * the file run on Dispatchers.IO, so load can be called from the main thread.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.telriro.premiumhelper.PremiumHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object DebugOffers {

    internal data class DebugConfig(
        val debugOffers: List<DebugOffer>?
    )

    internal data class DebugOffer(
        val name: String,
        val sku: String,
        val type: String,
        val price: String
    )

    internal suspend fun load(
        context: Context
    ) {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                val file = File(
                    context.getExternalFilesDir(""),
                    "debug.config"
                )
                // A missing file means no offers and no error, while a malformed file makes Gson
                // throw out of load.
                if (file.exists()) {
                    val debugConfig = BufferedReader(
                        FileReader(file)
                    ).use {
                        // Gson matches JSON keys to field names, for example
                        // {"debugOffers":[{"name":"a","sku":"b","type":"c","price":"d"}]}.
                        return@use Gson().fromJson(
                            JsonReader(it),
                            DebugConfig::class.java
                        )
                    }

                    // An empty file or a missing "debugOffers" field leaves this null, so nothing
                    // is added. Each entry's type is not passed on.
                    debugConfig?.debugOffers?.forEach {
                        PremiumHelper.getInstance().apply {
                            addDebugOffer(it.name, it.sku, it.price)
                        }
                    }
                }
            }
        }
    }
}
