// Stand-in for the monetisation SDK's bundled logger (not served by any registry), as the
// project calls it: `a_2.a` is the default logger, `u(tag)` one with its own tag. Each call
// writes to android.util.Log.
package wb

import android.util.Log

class a_2 private constructor(private val tag: String) {
    fun a(message: String) { Log.d(tag, message) }
    fun c(message: String) { Log.e(tag, message) }
    fun d(t: Throwable) { Log.e(tag, t.message, t) }
    fun e(t: Throwable, message: String) { Log.e(tag, message, t) }
    fun p(message: String) { Log.i(tag, message) }
    fun q(message: String) { Log.w(tag, message) }
    fun u(tag: String) = a_2(tag)

    companion object {
        @JvmField
        val a = a_2("PremiumHelper")
    }
}
