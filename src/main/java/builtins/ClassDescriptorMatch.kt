/*
 * Returns true only for a companion object descriptor whose n()?.e() is among NumericClassIds'
 * class ids; every other descriptor gives false.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.descriptors.d
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.n
import resolve.DescriptorUtils

public fun NumericClassIds.containsClass(classDescriptor: d): Boolean {

    if (DescriptorUtils.isCompanionObject(classDescriptor)) {
        return (classDescriptor.n()?.e() in getClassIds())
    }

    return (false)

}
