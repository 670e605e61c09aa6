/*
 * Declares class lookup by package: list a package's classes, test whether one of a given name
 * exists, or find one by identifier, null if absent.
 */
package app.descriptors.scope

import kotlin.reflect.jvm.internal.impl.descriptors.d
import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.name.c
import kotlin.reflect.jvm.internal.impl.name.f

interface ClassResolver {
    fun getClasses(packageFqName: c): Collection<d>
    fun hasClassNamed(packageName: c, className: f): Boolean
    fun findClass(classId: b_2): d?
}
