/*
 * Downloads a server-driven paywall layout within a time limit and publishes it through a
 * StateFlow. loadLayout resolves a localized URL and a fallback URL, builds a loader from them and
 * loads the JSON. It publishes the result, then prefetches the layout's images and reports how
 * long that took. Failures other than cancellation are logged and not thrown.
 */
package com.telriro.premiumhelper.serverdriven

import android.content.Context
import com.evritec.composeremote.component.LayoutWithVariables
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.serverdriven.loading.ClientHolder
import com.telriro.premiumhelper.serverdriven.loading.ImageCacher
import com.telriro.premiumhelper.serverdriven.loading.LocalizedUrlResolver
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeout
import logging.Logger

/**
 * The loader calls cachedOnlyProvider with the load's context each time it asks whether to use
 * cached data only.
 */
class ServerDrivenLayoutManager(
    private val configuration: Configuration,
    private val analytics: Analytics,
    private val cachedOnlyProvider: suspend (Context) -> Boolean
) {
    /**
     * Null until loadLayout publishes a layout. Nothing resets it to null, so a
     * failed later load keeps the earlier layout.
     */
    private val layoutState = MutableStateFlow<LayoutWithVariables?>(null)
    val layoutFlow: StateFlow<LayoutWithVariables?> = layoutState.asStateFlow()

    suspend fun loadLayout(context: Context, timeoutMs: Long) {
        try {
            // The limit covers URL resolution, JSON loading and image caching together.
            withTimeout(timeoutMs) {
                val urls = LocalizedUrlResolver(configuration).resolve(context)
                val clientHolder = ClientHolder.createLoader(
                    context = context,
                    url = urls.localizedUrl,
                    fallbackUrl = urls.fallbackUrl,
                    analytics = analytics,
                    cachedOnly = { cachedOnlyProvider(context) }
                )
                val loadedLayout = clientHolder.loadJson()
                if (loadedLayout != null) {
                    // Published before image caching starts, so slow or interrupted caching still
                    // leaves the layout available.
                    layoutState.value = loadedLayout
                    // Only the image caching is timed, and the time is reported under the
                    // normalized fallback URL.
                    val loadStartTime = TimeSource.Monotonic.markNow()
                    ImageCacher(context).fetchAndCacheImages(loadedLayout)
                    val loadTime = loadStartTime.elapsedNow()
                    analytics.trackLoadTime(
                        LocalizedUrlResolver.normalizeUrl(urls.fallbackUrl),
                        loadTime
                    )
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown rather than logged, so it still reaches the caller.
            if (e is CancellationException) {
                throw e
            }
            Logger.e(e, "Failed to load SDU layout")
        }
    }
}
