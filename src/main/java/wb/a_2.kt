package wb

import logging.Logger

/**
 * The SDK's logger in its obfuscated form: each call forwards to [Logger].
 * a: debug, p: info, q: warning, c: error, d/e: error with its throwable.
 */
class a_2 {
    fun a(message: String) = Logger.log(message)

    fun p(message: String) = Logger.i(message)

    fun q(message: String) = Logger.warning(message)

    fun c(message: String) = Logger.error(message)

    fun d(t: Throwable) = Logger.e(t, t.message.orEmpty())

    fun e(t: Throwable, message: String) = Logger.e(t, message)

    companion object {
        @JvmField
        val a = a_2()
    }
}
