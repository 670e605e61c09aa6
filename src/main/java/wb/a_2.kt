package wb

import android.util.Log

/**
 * A tagged logging facade: a_2.a logs under "PremiumHelper", u(tag) gives one for another tag.
 * a: debug, p: info, q: warning, c: error, d/e: error with its throwable.
 */
class a_2(private val tag: String) {
    fun a(message: String) {
        Log.d(tag, message)
    }

    fun p(message: String) {
        Log.i(tag, message)
    }

    fun q(message: String) {
        Log.w(tag, message)
    }

    fun c(message: String) {
        Log.e(tag, message)
    }

    fun d(t: Throwable) {
        Log.e(tag, t.message, t)
    }

    fun e(t: Throwable, message: String) {
        Log.e(tag, message, t)
    }

    fun u(tag: String) = a_2(tag)

    companion object {
        @JvmField
        val a = a_2("PremiumHelper")
    }
}
