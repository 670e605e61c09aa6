package com.elrorel.core.kotlin.util

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

// Does nothing; lets callers mark values as used.
fun unused(vararg args: Any?) {
}

/**
 * Returns the provider's result, or null if it throws while the coroutine is still active.
 */
suspend fun <T> safeProvide(provider : suspend () -> T): T? {
    return try {
        provider()
    } catch (e: Exception) {
        // Rethrows if the coroutine was cancelled, otherwise swallows the failure.
        coroutineContext.ensureActive()
        null
    }
}

// Does nothing: a when branch that has no work to do.
fun noOp() {
}

// Does nothing: marks a state that the caller's arguments will settle later.
fun requireArgs() {
}
