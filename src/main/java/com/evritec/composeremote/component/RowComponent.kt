/*
 * Renders a server-described row. Each of its three properties goes through the same steps: a
 * guarded read, a default when the key is absent, a "{...}" lookup in the map's variables, a type
 * check with a fallback, and resolveValue. The resulting strings are then matched to Compose
 * arrangements. Unlike Column, it reads the map directly instead of through readProperty, and its
 * children receive the RowScope through LocalLayoutScope.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

/**
 * Composable function that renders a `Row` component with dynamic properties.
 * The `Row` arranges its children in a horizontal sequence.
 *
 * - `children`: List of nested components (can be a list or a String binding to a List).
 * - `horizontalArrangement`: Controls spacing and alignment along the horizontal axis.
 * - `verticalAlignment`: Controls alignment along the vertical axis.
 * - Renders nested children inside the Row layout.
 */
@Composable
fun Row(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier
) {
    // A missing key, an explicit null, a value that is not a list and a lookup that finds nothing
    // all end as an empty row.
    val children = run {
        // Resolve children from the component map, supporting both direct lists and variable bindings.
        val result = runCatching { componentMap["children"] }
        // A failed lookup is only logged. Its result is then treated as null and falls through to
        // the defaults below.
        if (result.isFailure) println("Error: ${result.exceptionOrNull()?.message} - children")

        // An absent key and a key mapped to null both end as an empty list, since a null value
        // falls to the emptyList() fallback below.
        val childValue = result.getOrNull()
            ?: if (componentMap.contains("children")) null else emptyList<Any>()

        // The binding check runs on the raw value, so a literal list skips it and goes straight to
        // the List cast.
        val resolvedValue = when {
            // A value counts as a binding only when it is a String wrapped in braces. "{items}"
            // becomes the path "items", and "{}" becomes an empty path.
            childValue is String && childValue.startsWith("{") && childValue.endsWith("}") -> {
                // Drops the first and last characters, so "{row.items}" gives "row.items".
                val variablePath = childValue.substring(1, childValue.lastIndex)

                // A path containing '#' goes to VariableResolver.resolveVariable. Any other path is looked up
                // in this component's "variables" map, which is empty when missing or not a map.
                if (variablePath.contains("#")) {
                    // Paths containing '#' are resolved through VariableResolver.resolveVariable
                    VariableResolver.resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variablePath)
                } else {
                    // Resolve from local variables
                    val localVars = componentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    // Whatever the lookup returns is kept only if it is a List. Anything else is
                    // discarded by the cast below.
                    VariablesLocal.getVariable(localVars, variablePath)
                }
            }

            else -> childValue
        }
        (resolvedValue as? List<Any?>) ?: emptyList()
    }.let {
        // Apply gradient resolution; the flag tells whether the key is a gradient key.
        val gradientKey = "children"
        // "children" does not start with "gradient", so this flag is false here.
        val containsGradient = gradientKey.startsWith("gradient")
        // Generics are erased, so this cast checks only that the value is a List. The element
        // types are not checked until a child is read.
        VariableResolver.resolveValue(it, componentMap, containsGradient) as List<Map<String, Any>>
    }

    // Follows the same steps as children, with "Start" as the default, so an absent key never
    // reaches the variable lookup.
    val horizontalArrangement = run {
        // Resolve horizontalArrangement parameter
        val result = runCatching { componentMap["horizontalArrangement"] }
        if (result.isFailure) println("Error: ${result.exceptionOrNull()?.message} - horizontalArrangement")

        // Only an absent key takes "Start" here. A key mapped to null passes null on, and the
        // String check below supplies "Start" instead.
        val childValue = result.getOrNull()
            ?: if (componentMap.contains("horizontalArrangement")) null else "Start"

        // A value without braces, such as "Center", passes through unchanged.
        val resolvedValue = when {
            // Case: Variable binding "{...}" referencing a variable path.
            childValue is String && childValue.startsWith("{") && childValue.endsWith("}") -> {
                // "{}" gives an empty path, which goes to the local lookup because it holds no
                // '#'.
                val variablePath = childValue.substring(1, childValue.lastIndex)
                // The '#' test is made per path, so "{theme#rowAlign}" goes to resolveVariable
                // while "{rowAlign}" goes to the local variables.
                if (variablePath.contains("#")) {
                    // Paths containing '#' are resolved through VariableResolver.resolveVariable
                    VariableResolver.resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variablePath)
                } else {
                    // Resolve from local variables
                    val localVars = componentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    // A found value that is not a String, such as a number, is replaced by "Start"
                    // below.
                    VariablesLocal.getVariable(localVars, variablePath)
                }
            }
            else -> childValue
        }

        // A resolved value that is not a String falls back to "Start".
        val horizontalArrangementValue = (resolvedValue as? String) ?: "Start"

        // Apply gradient resolution; the flag tells whether the key is a gradient key.
        val gradientKey = "horizontalArrangement"
        val containsGradient = gradientKey.startsWith("gradient")
        // The result is cast to String without a check, so resolveValue must hand back a String
        // for this key.
        VariableResolver.resolveValue(horizontalArrangementValue, componentMap, containsGradient) as String
    }.let {
        // Matching is exact and case-sensitive. Any other name, such as "start", gives
        // Arrangement.Start.
        when(it) {
            "Start" -> Arrangement.Start
            "Center" -> Arrangement.Center
            "End" -> Arrangement.End
            "SpaceAround" -> Arrangement.SpaceAround
            "SpaceBetween" -> Arrangement.SpaceBetween
            "SpaceEvenly" -> Arrangement.SpaceEvenly
            else -> Arrangement.Start
        }
    }

    // Repeats the same steps once more, with "Top" as the default for an absent key.
    val verticalAlignment = run {
        // Resolve verticalAlignment parameter
        val result = runCatching { componentMap["verticalAlignment"] }
        if (result.isFailure) println("Error: ${result.exceptionOrNull()?.message} - verticalAlignment")

        // As with horizontalArrangement, an explicit null passes this default and is then caught
        // by the String check.
        val childValue = result.getOrNull()
            ?: if (componentMap.contains("verticalAlignment")) null else "Top"

        val resolvedValue = when {
            // Case: Variable binding "{...}" referencing a variable path.
            childValue is String && childValue.startsWith("{") && childValue.endsWith("}") -> {
                val variablePath = childValue.substring(1, childValue.lastIndex)
                if (variablePath.contains("#")) {
                    // Paths containing '#' are resolved through VariableResolver.resolveVariable
                    VariableResolver.resolveVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variablePath)
                } else {
                    // Resolve from local variables
                    val localVars = componentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    // A variable that cannot be found gives whatever getVariable returns, and the
                    // String check below turns that into "Top" unless it is a String.
                    VariablesLocal.getVariable(localVars, variablePath)
                }
            }
            else -> childValue
        }

        // A resolved value that is not a String falls back to "Top".
        val verticalAlignmentValue = (resolvedValue as? String) ?: "Top"

        // Apply gradient resolution; the flag tells whether the key is a gradient key.
        val gradientKey = "verticalAlignment"
        val containsGradient = gradientKey.startsWith("gradient")
        // As with horizontalArrangement, the value must still be a String after resolveValue for
        // this cast to hold.
        VariableResolver.resolveValue(verticalAlignmentValue, componentMap, containsGradient) as String
    }.let {
        // Unknown or misspelled names give Alignment.Top.
        when(it) {
            "Top" -> Alignment.Top
            "CenterVertically" -> Alignment.CenterVertically
            "Bottom" -> Alignment.Bottom
            else -> Alignment.Top
        }
    }

    // Both states are remembered on every composition, whether or not scrolling is configured, so
    // their positions persist across recompositions.
    val horizontalScrollState = rememberScrollState()
    val verticalScrollState = rememberScrollState()
    
    // Apply component modifiers, then scroll modifiers dynamically
    val finalModifier = modifier
        .map(componentMap)
        .applyScrollModifiers(
            map = componentMap,
            horizontalScrollState = { horizontalScrollState },
            verticalScrollState = { verticalScrollState }
        )

    // The arrangement spaces the children along the row, and the alignment places each child
    // within the row's height.
    Row(
        modifier = finalModifier,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment
        // Render all nested children inside this Row
    ) {
        // Exposes this RowScope to nested components through the local
        // LocalLayoutScope.
        CompositionLocalProvider(
            LocalLayoutScope provides this
        ) {
            children.forEach {
                // Children render left to right in list order.
                DynamicComponent(it)
            }
        }
    }
}
