/*
 * Runs a suspending block repeatedly, waiting between tries as a BackoffPolicy sets. The generic
 * performWithRetry holds the loop, and the receiver-block overload and withRetry delegate to it
 * with linear and exponential backoff.
 */
package com.telriro.premiumhelper.util.retry

import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.PHResultUtils
import com.telriro.premiumhelper.util.handleException
import kotlinx.coroutines.delay
import logging.Logger

suspend fun <T> performWithRetry(
    retryCount: Int = 3,
    backoffPolicy: BackoffPolicy = ExponentialBackoff(),
    retryOnError: (Throwable) -> Boolean = { true },
    retryOnResult: ((T) -> Boolean)? = null,
    block: suspend () -> T
): T {
    var lastError: Throwable? = null
    repeat(retryCount) { attempt ->
        try {
            val result = block()
            // On the final attempt an unwanted result is still returned.
            if (retryOnResult?.invoke(result) == true && attempt != retryCount - 1) {
                delay(backoffPolicy.delayForAttempt(attempt + 1))
                return@repeat
            }
            return result
        } catch (e: Throwable) {
            lastError = e
            // With retryCount 3, failures on attempts 0 and 1 wait and then retry, and a failure
            // on attempt 2 is rethrown.
            if (!retryOnError(e) || attempt == retryCount - 1) {
                throw e
            }
            delay(backoffPolicy.delayForAttempt(attempt + 1))
        }
    }
    // Reached only when retryCount is zero or negative, so the loop never runs.
    throw (lastError ?: IllegalStateException("performWithRetry failed"))
}

suspend fun <T> performWithRetry(
    value: T,
    retryCount: Int = 5,
    delayFactor: Long = 100L,
    onException: ((Exception) -> Unit)? = ::handleException,
    block: T.() -> Unit
) {
    performWithRetry(
        retryCount = retryCount,
        backoffPolicy = LinearBackoff(delayFactor),
        retryOnError = { onException?.invoke(it as Exception); true }
    ) { block(value) }
}

suspend fun <T> withRetry(
    times: Int = Int.MAX_VALUE,
    initialDelay: Long = 100L,
    maxDelay: Long = 1000L,
    factor: Double = 2.0,
    block: suspend () -> PHResult<T>
): PHResult<T> {
    // Unsuccessful results retry after delays of 100, 200, 400 and 800 ms, then 1000 ms each.
    return performWithRetry(
        retryCount = times,
        backoffPolicy = ExponentialBackoff(initialDelay, factor, maxDelay),
        retryOnError = { Logger.e(it); true },
        retryOnResult = { !PHResultUtils.isSuccess(it) }
    ) { block() }
}
