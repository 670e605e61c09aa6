/*
 * Marker interface; it adds no members to j0_2.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.descriptors.j0_2

public interface BuiltInsModule : j0_2
