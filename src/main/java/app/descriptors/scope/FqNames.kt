/*
 * Exposes the annotation name that ExcludeAnnotatedFilter uses to reject functions.
 */
package app.descriptors.scope

import builtins.BuiltinNames

object FqNames {
    val annotationName = BuiltinNames.AnnotationNames.excludedAnnotation
}
