/*
 * Built-ins backed by a LockBasedStorageManager; the constructor flag, true by default, decides
 * whether initialize(false) runs during construction. The companion hands out one lazily created
 * shared instance through getInstance and getLazyDefault, while getDefaultInstance builds a new
 * one on each call.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

public class DefaultBuiltIns @JvmOverloads constructor(
    baseName: Boolean = true
) : BuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {

    companion object {

        private val lazyDefault: Lazy<DefaultBuiltIns> = lazy { createDefaultInstance() }

        public fun getLazyDefault(): Lazy<DefaultBuiltIns> = lazyDefault

        public fun getInstance(): DefaultBuiltIns = lazyDefault.value

        public fun getDefaultInstance(): DefaultBuiltIns = createDefaultInstance()

        private fun createDefaultInstance(): DefaultBuiltIns = DefaultBuiltIns()

    }

    init {
        if (baseName) {
            initialize(false)
        }
    }

}
