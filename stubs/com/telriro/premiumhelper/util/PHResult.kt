// Part of the SDK stand-in (see PremiumHelper.kt): the result of the SDK's calls.
package com.telriro.premiumhelper.util

sealed class PHResult<out T> {
    class Success<out T>(val value: T) : PHResult<T>()
    class Failure(val error: Throwable) : PHResult<Nothing>()
}

fun <T> valueOrNull(result: PHResult<T>): T? = (result as? PHResult.Success)?.value
