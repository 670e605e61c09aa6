/*
 * Computes retry delays that multiply by factor on each attempt, capped at maxDelayMillis.
 */
package com.telriro.premiumhelper.util.retry

import kotlin.math.pow

class ExponentialBackoff(
    val initialDelayMillis: Long = 500,
    val factor: Double = 2.0,
    val maxDelayMillis: Long = 60_000
) : BackoffPolicy {
    override fun delayForAttempt(attempt: Int): Long {
        // With the defaults, attempt 1 gives 500 ms, and attempt 8 gives 64000 ms, which is capped
        // to 60000.
        val exponentialDelay = (initialDelayMillis * factor.pow(attempt - 1)).toLong()
        return exponentialDelay.coerceAtMost(maxDelayMillis)
    }
}
