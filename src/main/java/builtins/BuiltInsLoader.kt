/*
 * Finds a BuiltInsLoader implementation through java.util.ServiceLoader, searching with this
 * interface's own class loader, and hands it out either freshly looked up or cached.
 * Implementations provide one operation, createBuiltIns, which takes a storage manager, a module,
 * class resolvers, a function filter, a scope contributor and a fallback flag.
 */
package builtins

import app.descriptors.scope.ClassResolver
import app.descriptors.scope.FunctionFilter
import app.descriptors.scope.ScopeContributor
import java.util.ServiceLoader
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.jvm.internal.impl.descriptors.d0_2
import kotlin.reflect.jvm.internal.impl.descriptors.k0_2
import kotlin.reflect.jvm.internal.impl.storage.m

public interface BuiltInsLoader {

    public fun createBuiltIns(
        storageManager: m,
        moduleDescriptor: d0_2,
        classDescriptorFactories: Iterable<ClassResolver>,
        platformDependentDeclarationFilter: FunctionFilter,
        additionalClassPartsProvider: ScopeContributor,
        isFallback: Boolean
    ): k0_2

    public companion object {
        /**
         * Runs a new ServiceLoader lookup on every call, so each caller may receive a different
         * instance.
         */
        public fun getDefaultLoader(): BuiltInsLoader = loadService()

        public fun getLazyLoader(): BuiltInsLoader = loader

        /**
         * PUBLICATION lets concurrent first calls each run the lookup, but only one result is kept
         * and returned from then on.
         */
        private val loader by lazy(LazyThreadSafetyMode.PUBLICATION) {
            getDefaultLoader()
        }

        /**
         * The first implementation found is used; if there is none, IllegalStateException is
         * thrown, and the lazy loader above stores no value, so the next access looks again.
         */
        private fun loadService(): BuiltInsLoader =
            ServiceLoader.load(
                BuiltInsLoader::class.java,
                BuiltInsLoader::class.java.classLoader
            ).firstOrNull()
                ?: throw IllegalStateException(
                    "No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ " +
                            "is not stripped from your application and that the Java virtual machine is not running " +
                            "under a security manager"
                )
    }
}
