package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import app.compose.variables.JsonConfig

class ClientHolder {
    companion object {

        /**
         * Volatile so the unlocked read below sees a fully built client.
         */
        @Volatile
        private var client: OkHttpClient? = null

        /**
         * Gets or creates a singleton OkHttpClient instance.
         * Thread-safe through double-checked locking.
         *
         * @param context Application context for cache directory
         * @return Singleton OkHttpClient instance
         */
        fun getOrCreateClient(context: Context): OkHttpClient {
            // The second null check inside the lock stops two threads from each building a client
            // on the same cache directory. Only the first caller's context is used. Later contexts
            // are ignored.
            return client ?: synchronized(this) {
                client ?: OkHttpClientFactory.createDefaultClient(context).also {
                    client = it
                }
            }
        }

        /**
         * Creates a configured UiLoader instance with the given parameters.
         *
         * @param context Application context for OkHttpClient creation
         * @param url Primary URL for the UI schema JSON
         * @param fallbackUrl Fallback URL if primary fails
         * @param analytics Analytics instance for tracking
         * @param cachedOnly Function that returns true if should load from cache only
         * @return Configured UiLoader instance
         */
        fun createLoader(
            context: Context,
            url: String,
            fallbackUrl: String,
            analytics: Analytics,
            cachedOnly: suspend () -> Boolean,
            okHttpClient: OkHttpClient = getOrCreateClient(context)
        ): UiLoader {
            return NetworkServerDrivenUiLoader(
                client = okHttpClient,
                dispatcher = Dispatchers.IO,
                json = JsonConfig.json,
                analytics = analytics,
                params = NetworkServerDrivenUiLoader.Params(
                    url = url,
                    fallbackUrl = fallbackUrl,
                    cachedOnly = cachedOnly
                )
            )
        }
    }
}
