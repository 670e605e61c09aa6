/*
 * Computes retry delays that grow in proportion to the attempt number, capped at maxDelayMillis.
 */
package com.telriro.premiumhelper.util.retry

class LinearBackoff(
    val initialDelayMillis: Long = 100,
    val factor: Double = 1.0,
    val maxDelayMillis: Long = Long.MAX_VALUE
) : BackoffPolicy {
    override fun delayForAttempt(attempt: Int): Long {
        // Attempt 0 passes and yields a zero delay.
        require(attempt >= 0) { "Attempt must be >= 0" }
        // With the defaults, attempt 3 gives 100 * 3 * 1.0 = 300 ms.
        val linearDelay = (initialDelayMillis * attempt * factor).toLong()
        return linearDelay.coerceAtMost(maxDelayMillis)
    }
}
