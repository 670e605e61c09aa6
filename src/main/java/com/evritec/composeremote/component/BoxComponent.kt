/*
 * Renders a Box from a component map. Children and contentAlignment are each read from the map,
 * where a brace-wrapped string names a variable looked up through VariableResolver or
 * VariablesLocal; each result then goes through VariableResolver.resolveValue. The alignment name
 * becomes a Compose Alignment, and the modifier is built from the map plus two remembered scroll
 * states. Each child map is drawn by DynamicComponent inside the foundation Box.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

@Composable
fun Box(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {

    // Any exception while reading is printed and becomes null, and the missing-key rule below then
    // applies.
    val children = runCatching {
        componentMap["children"]
    }.onFailure {
        println("Error: ${it.message} - children")
    }.getOrNull()
        // A missing key falls back to the default; an explicit null is kept
        .let { if (it == null && !componentMap.containsKey("children")) emptyList<Map<String, Any?>>() else it }

        .let { childrenValue ->
            when {
                // Case 1: Direct variable string
                childrenValue is String && childrenValue.startsWith("{") && childrenValue.endsWith("}") -> {
                    // Drops the braces, so "{items}" gives the variable name "items".
                    val varName = childrenValue.substring(1, childrenValue.length - 1)
                    // Names containing "#" go through VariableResolver, other names through the
                    // plain lookup; both use an empty map when "variables" is missing.
                    val variable = if (varName.contains("#")) {

                        @Suppress("UNCHECKED_CAST")
                        VariableResolver.resolveVariable(
                            componentMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                            varName
                        )
                    } else {
                        VariablesLocal.getVariable(
                            componentMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                            varName
                        )
                    }
                    // A variable that is not a List gives an empty list, so no children are drawn.
                    @Suppress("UNCHECKED_CAST")
                    variable as? List<Map<String, Any?>> ?: emptyList()
                }

                // Case 2: Direct list
                childrenValue is List<*> -> {

                    // This cast checks only that the value is a List, not the type of its
                    // elements.
                    @Suppress("UNCHECKED_CAST")
                    childrenValue as List<Map<String, Any?>>
                }

                else -> emptyList()
            }
        }

        .let { resolvedComp ->
            val gradient = "children".startsWith("gradient")

            // The gradient flag comes from the key name and is false for "children"; a non-List
            // result makes this cast throw ClassCastException.
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveValue(resolvedComp, componentMap, gradient) as List<Map<String, Any>>
        }


    // Uses the same steps as children: a missing key or an explicit null gives "Center", and a
    // plain string is used as is.
    val contentAlignmentComp = runCatching {
        componentMap["contentAlignment"]
    }.onFailure {
        println("Error: ${it.message} - contentAlignment")
    }.getOrNull()
        .let { if (it == null && !componentMap.containsKey("contentAlignment")) "Center" else it }

        .let { value ->
            when {
                // Case 1: Direct variable string
                value is String && value.startsWith("{") && value.endsWith("}") -> {
                    val varName = value.substring(1, value.length - 1)
                    val variable = if (varName.contains("#")) {

                        @Suppress("UNCHECKED_CAST")
                        VariableResolver.resolveVariable(
                            componentMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                            varName
                        )
                    } else {
                        VariablesLocal.getVariable(
                            componentMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                            varName
                        )
                    }
                    // A variable that is not a String falls back to "Center".
                    variable as? String ?: "Center"
                }

                // Case 2: Direct string
                value is String -> {
                    value
                }

                else -> "Center"
            }
        }

        .let { resolvedComp ->
            val gradient = "contentAlignment".startsWith("gradient")

            // A non-String result throws ClassCastException here.
            VariableResolver.resolveValue(resolvedComp, componentMap, gradient) as String
        }

        .let {
            // Matching is case-sensitive, so "center" or any unknown name gives Alignment.Center.
            when (it) {
                "Center" -> Alignment.Center
                "CenterEnd" -> Alignment.CenterEnd
                "CenterStart" -> Alignment.CenterStart
                "TopCenter" -> Alignment.TopCenter
                "TopStart" -> Alignment.TopStart
                "TopEnd" -> Alignment.TopEnd
                "BottomCenter" -> Alignment.BottomCenter
                "BottomStart" -> Alignment.BottomStart
                "BottomEnd" -> Alignment.BottomEnd
                else -> Alignment.Center
            }
        }

    // Two separate states, one for horizontal and one for vertical scrolling; both survive
    // recomposition.
    val horizontalScrollState = rememberScrollState()

    val verticalScrollState = rememberScrollState()

    // The map-driven modifiers come first and the scroll modifiers second; the scroll modifiers
    // get the two states through lambdas.
    val actualModifier = modifier.map(componentMap)
        .applyScrollModifiers(
            map = componentMap,
            horizontalScrollState = { horizontalScrollState },
            verticalScrollState = { verticalScrollState }
        )

    // The named modifier and contentAlignment arguments select the foundation Box, not this
    // function.
    Box(
        modifier = actualModifier,
        contentAlignment = contentAlignmentComp
    ) {
        // Children are drawn in list order, and an empty list leaves the box without content.
        children.forEach { comp ->
            DynamicComponent(comp)
        }
    }
}
