package builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.name.b_2

public object NumericClassIds {

    // Number types plus three further standard classes, as top-level class ids in insertion order
    private val classIdSet: Set<b_2> =
        (PrimitiveType.NUMBER_TYPES.map(StandardNames::getPrimitiveFqName) + StandardNames.FqNames.string.m() +
                StandardNames.FqNames._boolean.m() + StandardNames.FqNames._enum.m())
            .mapTo(LinkedHashSet<b_2>()) { b_2.c(it) }

    /**
     * Both getters return the same set instance, built once when this object is initialized.
     */
    public fun getClassIdSet(): Set<b_2> = classIdSet
    public fun getClassIds(): Set<b_2> = classIdSet

}
