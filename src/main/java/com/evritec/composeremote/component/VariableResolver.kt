/*
 * Two stateless helpers. One walks a '#'-separated path down nested maps. The other attaches the
 * enclosing map's variables to a nested map, or to every element of a list.
 */
package com.evritec.composeremote.component

import app.compose.variables.VariablesLocal

/**
 * Resolves the layout's "{...}" references. A name holding '#' is a path through nested variable
 * maps ("locals#pricing_text"); resolveValue hands the enclosing map's "variables" on to a nested
 * map, or to each map of a list, so the references inside it resolve as well.
 */
object VariableResolver {
    /**
     * Empty segments are dropped, so "a##b" reads a and then b. A non-map anywhere along the path
     * gives null.
     */
    fun resolveVariable(variables: Map<String, Any?>, name: String): Any? =
        name.split("#").filter { it.isNotEmpty() }.fold<String, Any?>(variables) { value, key ->
            (value as? Map<String, Any?>)?.let { VariablesLocal.getVariable(it, key) }
        }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolveValue(value: T, parentMapContainingVariables: Map<String, Any?>, isGradient: Boolean): T {
        val variables = parentMapContainingVariables["variables"] ?: return value
        // A map that has its own "variables" keeps them. Any other map gets a new map from plus,
        // e.g. {"a":1} becomes {"a":1,"variables":V}.
        return when (value) {
            is Map<*, *> -> if (value.containsKey("variables")) value else (value as Map<String, Any?>) + ("variables" to variables)
            is List<*> -> value.map { resolveValue(it, parentMapContainingVariables, isGradient) }
            else -> value
        } as T
    }
}
