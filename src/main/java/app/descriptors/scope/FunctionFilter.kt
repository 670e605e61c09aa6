/*
 * Defines a predicate that decides whether a function of a class is accepted. It has two ready
 * implementations: one accepting every function, one rejecting functions that carry the annotation
 * named in FqNames.
 */
package app.descriptors.scope

import kotlin.reflect.jvm.internal.impl.descriptors.b1_2
import kotlin.reflect.jvm.internal.impl.descriptors.d

interface FunctionFilter {
    fun isAccepted(
        classDescriptor: d,
        functionDescriptor: b1_2
    ): Boolean

    /**
     * Ignores both arguments, so it never filters anything out.
     */
    object AcceptAllFilter : FunctionFilter {
        override fun isAccepted(
            classDescriptor: d,
            functionDescriptor: b1_2,
        ): Boolean = true
    }

    // Rejects functions annotated with FqNames.annotationName.
    object ExcludeAnnotatedFilter : FunctionFilter {
        override fun isAccepted(
            classDescriptor: d,
            functionDescriptor: b1_2
        ): Boolean {
            return !functionDescriptor.annotations.P(FqNames.annotationName)
        }
    }
}
