package com.evritec.composeremote.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

// Builds the weight modifier from a map, resolving values that may be variables or gradients.
// The current layout scope (RowScope or ColumnScope) is read from this local to apply the weight.
val objectLocal = compositionLocalOf<Any> {
    createDefaultObject()
}

@Composable
fun Modifier.weightMap(map: Map<String, Any?>): Modifier {
    var currentMap = map
    
    // 1. Resolve Modifier object
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        
    // Check if it's a variable-token like "{variable_name}"
    val resolvedModifierRaw = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        // Strips the braces, e.g. "{w}" gives "w".
        val variableName = modifierRaw.substring(1, modifierRaw.length - 1)
        // Names containing "#" are resolved by id; other names go through VariablesLocal.
        if (variableName.contains("#")) {
            VariableResolver.resolveVariableById(map["variables"] as Map<String, Any?>, variableName)
        } else {
            VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        modifierRaw
    }.let { resolveMapValue(it) }

    val modifierResolved = if (resolvedModifierRaw != null) {
        // Contextual gradient if key starts with "gradient"
        VariableResolver.resolveContextualValue(
            rawValue = resolvedModifierRaw, context = currentMap, isGradientContext = "modifier".startsWith("gradient")
        ) as Map<String, Any?>?
    } else {
        null
    }
    // A resolved "modifier" map replaces the top-level map, so "weight" and "variables" are then
    // read from it.
    if (modifierResolved != null) {
        currentMap = modifierResolved
    }

    // 2. Resolve Weight Value (Float)
    val weightRaw = runCatching { currentMap["weight"] }
        .onFailure { println("Error: ${it.message} - weight") }
        .getOrNull()
        
    // Check if it's a variable-token like "{variable_name}"
    val resolvedWeightRaw = if (weightRaw is String && weightRaw.startsWith("{") && weightRaw.endsWith("}")) {
        val variableName = weightRaw.substring(1, weightRaw.length - 1)
        if (variableName.contains("#")) {
            VariableResolver.resolveVariableById(currentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        weightRaw
    }.let { resolveFloatValue(it) }

    // 3. Final Modifier Application
    val appliedModifier = if (resolvedWeightRaw != null) {
        // isGradientContext is false here, since "weight" does not start with "gradient".
        val weightResolved = VariableResolver.resolveContextualValue(
            rawValue = resolvedWeightRaw, context = currentMap, isGradientContext = "weight".startsWith("gradient")
        ) as Float?

        weightResolved?.let { wVal ->
            when (val scope = objectLocal.current) {
                is RowScope -> scope.run { Modifier.weight(wVal) }
                is ColumnScope -> scope.run { Modifier.weight(wVal) }
                else -> null
            }
        }
    } else {
        null
    }

    // When no weight applies, or the scope is neither RowScope nor ColumnScope, this returns the
    // receiver unchanged.
    return then(appliedModifier ?: Modifier)
}

/**
 * Non-map values give null, which leaves the current map in use.
 */
private fun resolveMapValue(value: Any?): Map<String, Any?>? {
    return when (value) {
        is Map<*, *> -> value as? Map<String, Any?>
        else -> null
    }
}

/**
 * Any Number becomes a Float, e.g. Int 2 gives 2.0f; strings, including unresolved tokens, give
 * null, so no weight is applied.
 */
private fun resolveFloatValue(value: Any?): Float? {
    return when (value) {
        is Float -> value
        is Number -> value.toFloat()
        else -> null
    }
}
