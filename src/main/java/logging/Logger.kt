package logging

import android.util.Log

/**
 * The SDK's logger: every call goes to Android's log under the tag "PremiumHelper".
 */
object Logger {
    private const val TAG = "PremiumHelper"

    val default: Logger
        get() = this

    fun log(message: String) = debug(message)

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) = info(message)

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun warn(message: String) = warning(message)

    fun w(e: Throwable, message: String) {
        Log.w(TAG, message, e)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun e(e: Throwable, message: String) {
        Log.e(TAG, message, e)
    }

    fun exception(e: Throwable, message: String) = e(e, message)
}
