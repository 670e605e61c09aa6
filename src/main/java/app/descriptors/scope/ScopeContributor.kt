/*
 * Declares four per-class queries, each returning a collection: member names, nested classes,
 * supertypes, and members looked up by name. EmptyScopeContributor answers every one of them with
 * an empty list, for callers that need a contributor but have nothing to add.
 */
package app.descriptors.scope

import kotlin.reflect.jvm.internal.impl.descriptors.b1_2
import kotlin.reflect.jvm.internal.impl.descriptors.c
import kotlin.reflect.jvm.internal.impl.descriptors.d
import kotlin.reflect.jvm.internal.impl.name.f
import kotlin.reflect.jvm.internal.impl.types.t0_2

interface ScopeContributor {
    fun getNames(classDescriptor: d): Collection<f>

    fun getNestedClassDescriptors(classDescriptor: d): Collection<c>

    fun getSupertypes(classDescriptor: d): Collection<t0_2>

    fun getPropertiesByName(name: f, classDescriptor: d): Collection<b1_2>

    /**
     * Holds no state, so one instance serves all callers.
     */
    object EmptyScopeContributor : ScopeContributor {
        override fun getNames(classDescriptor: d): Collection<f> = emptyList()

        override fun getNestedClassDescriptors(classDescriptor: d): Collection<c> =
            emptyList()

        override fun getSupertypes(classDescriptor: d): Collection<t0_2> =
            emptyList()

        override fun getPropertiesByName(
            name: f,
            classDescriptor: d
        ): Collection<b1_2> = emptyList()
    }
}
