/*
 * Fetches a server-driven UI layout as JSON over OkHttp, decodes it into a LayoutWithVariables and
 * reports timing or failure to analytics. loadJson runs on the injected dispatcher and times
 * loadWithFallback, which tries the primary URL and then the fallback URL. Each attempt goes
 * through load, which picks either a blocking cache-only read or an asynchronous network call
 * bridged into a coroutine. Only an IOException triggers the fallback; any other failure,
 * including a decode error, produces a null result after onSduLoadError.
 */
package com.telriro.premiumhelper.serverdriven.loading

import com.evritec.composeremote.component.LayoutWithVariables
import com.telriro.premiumhelper.Analytics
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import logging.Logger
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NetworkServerDrivenUiLoader(
    private val client: OkHttpClient,
    private val dispatcher: CoroutineDispatcher,
    private val json: Json,
    private val analytics: Analytics,
    private val params: Params,
) : UiLoader {

    class Params(
        val url: String,
        val fallbackUrl: String,
        val cachedOnly: suspend () -> Boolean
    )

    /**
     * Switching to the dispatcher keeps the blocking execute call in loadFromCache off the
     * caller's thread.
     */
    override suspend fun loadJson(): LayoutWithVariables? = withContext(dispatcher) {
        try {
            // When the fallback is used, the measured duration includes the failed primary
            // attempt, but it never includes JSON decoding.
            val (result, duration) = measureTimedValue { loadWithFallback(params.url, params.fallbackUrl) }
            val layout = json.decodeFromString<LayoutWithVariables>(result.jsonString)
            // The language comes from the URL that actually answered, while the source is always
            // derived from the primary URL.
            analytics.onSduLoaded(
                extractLanguage(result.usedUrl),
                duration.inWholeMilliseconds,
                SduSource.fromUrl(params.url),
                result.isFallback
            )
            layout
        } catch (error: Exception) {
            // Cancellation is rethrown so that it is not turned into a null result and an error
            // event.
            if (error is CancellationException) throw error
            analytics.onSduLoadError(error)
            null
        }
    }

    /**
     * Extracts language code from SDU URL.
     * Example: "https://.../ru.json" -> "ru"
     */
    private fun extractLanguage(url: String): String {
        return try {
            // For example, ".../ru.json" becomes "ru.json" and then "ru"; a name with no dot is
            // returned whole.
            val fileName = url.substringAfterLast('/')
            fileName.substringBeforeLast('.')
        } catch (e: Exception) {
            "en" // fallback to default language
        }
    }

    private suspend fun load(url: String): String {
        // cachedOnly is evaluated again on every attempt, so the primary and fallback attempts may
        // choose different paths.
        if (params.cachedOnly()) {
            return loadFromCache(url)
        }
        return loadFromNetwork(url)
    }

    private fun loadFromCache(url: String): String {
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_CACHE)
            .build()

        // On a cache miss, OkHttp returns an unsuccessful 504 response instead of going to the
        // network, which lands in the branch below.
        val response = client.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            throw IOException("No cached response available for URL: $url")
        }

        return response.body?.string()
            ?: throw IOException("Empty response body from cache for URL: $url")
    }

    private suspend fun loadFromNetwork(url: String): String {
        val request = Request.Builder()
            .url(url)
            .cacheControl(
                CacheControl.Builder()
                    .maxStale(1, TimeUnit.DAYS)
                    .build()
            )
            .build()

        return suspendCancellableCoroutine { continuation ->
            val call = client.newCall(request)

            // Cancelling the call makes OkHttp report onFailure, and that late resume is ignored
            // by the already-cancelled continuation.
            continuation.invokeOnCancellation {
                call.cancel()
            }

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on both branches; string() reads the body fully
                    // first.
                    response.use {
                        if (!it.isSuccessful) {
                            continuation.resumeWithException(
                                IOException("HTTP ${it.code}")
                            )
                        } else {
                            // A missing body resumes with an empty string, which then fails to
                            // decode in loadJson.
                            continuation.resume(it.body?.string() ?: "")
                        }
                    }
                }
            })
        }
    }

    /**
     * Loads JSON from primary URL, falls back to fallback URL on failure.
     * @return LoadResult with the JSON string, the URL it was loaded from and whether the fallback was used
     */
    private suspend fun loadWithFallback(url: String, fallbackUrl: String): LoadResult {
        return try {
            LoadResult(load(url), url, isFallback = false)
        } catch (e: IOException) {
            Logger.w(e, "Failed to load from primary URL: $url")
            try {
                Logger.i("Trying fallback URL: $fallbackUrl")
                LoadResult(load(fallbackUrl), fallbackUrl, isFallback = true)
            } catch (fallbackException: IOException) {
                Logger.e(fallbackException, "Failed to load from fallback URL: $fallbackUrl")
                // Only the fallback error is rethrown; the primary error is only logged.
                throw fallbackException
            }
        }
    }

    private data class LoadResult(val jsonString: String, val usedUrl: String, val isFallback: Boolean)
}
