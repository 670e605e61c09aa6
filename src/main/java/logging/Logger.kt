package logging

import android.util.Log

/**
 * The SDK's logger: every call goes to Android's log under the tag "PremiumHelper".
 */
object Logger {
    private const val TAG = "PremiumHelper"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun w(e: Throwable, message: String) {
        Log.w(TAG, message, e)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun e(e: Throwable, message: String) {
        Log.e(TAG, message, e)
    }

    fun e(e: Throwable) = e(e, e.message.orEmpty())

    fun exception(e: Throwable, message: String) = e(e, message)
}
