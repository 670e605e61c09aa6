// Part of the SDK stand-in (see PremiumHelper.kt): the result of the SDK's calls.
package com.telriro.premiumhelper.util

import logging.Logger

sealed class PHResult<out T> {
    class Success<out T>(val value: T) : PHResult<T>()
    class Failure(val error: Throwable) : PHResult<Nothing>()
}

fun <T> valueOrNull(result: PHResult<T>): T? = (result as? PHResult.Success)?.value

object PHResultUtils {
    fun isSuccess(result: PHResult<*>) = result is PHResult.Success
}

/** The retry helpers' default handler of a failed attempt: it logs the exception. */
fun handleException(e: Exception) {
    Logger.e(e, "Attempt failed")
}
