package com.telriro.premiumhelper.util.retry

/**
 * Base interface for backoff policies.
 * Implementations define how long to wait before the next retry attempt.
 */
interface BackoffPolicy {
    /**
     * Returns the delay (in milliseconds) before the next retry attempt.
     * @param attempt The current retry attempt number (starting from 1).
     */
    fun delayForAttempt(attempt: Int): Long
}
