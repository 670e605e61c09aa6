package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.color.ColorParser
import app.compose.variables.VariablesLocal

/**
 * Without a provider, readers get a fresh Any().
 */
val objectLocal = compositionLocalOf<Any>{ Any() }
/**
 * Null means no provider has supplied a value.
 */
val LocalBooleanFlag = compositionLocalOf<Boolean?> { null }

/**
 * Builds a background from a JSON-like map in layers: the optional "modifier" map, then its
 * "background" map, then "color", "linearGradient" and "cornerRadius" inside that. If no
 * background map resolves, the receiver is returned unchanged.
 */
@Composable
fun Modifier.backgroundMap(map: Map<String, Any?>, isPreview: Boolean): Modifier {
    var currentMap: Map<String, Any?> = map

    // Resolver 'modifier' si existe
    val modifierPropertyContainedKey = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull() ?: if (map.containsKey("modifier")) null else null
    // A string value counts only as a "{name}" reference. Any other string, and any non-map value,
    // leaves the modifier unresolved.
    val modifierProperty = when (modifierPropertyContainedKey) {
        is String -> {
            if (modifierPropertyContainedKey.startsWith("{") && modifierPropertyContainedKey.endsWith("}")) {
                // Strips the braces, so "{card}" becomes "card".
                val variableName = modifierPropertyContainedKey.substring(1, modifierPropertyContainedKey.length - 1)
                // Names containing "#" go through VariableResolver with this map's "variables".
                // Other names use VariablesLocal, with an empty variable map when none is given.
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = map["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                (variableValue as? Map<String?, Any?>)?.let { it }
            } else {
                // A string that is not a variable reference
                null
            }
        }
        is Map<*, *> -> {
            (modifierPropertyContainedKey as? Map<String?, Any?>)?.let { it }
        }
        else -> {
            null
        }
    }

    // Aplicar resolveValue a 'modifier'
    modifierProperty?.let { modifierPropertyMap ->
        val resolvedModifier = VariableResolver.resolveValue(
            value = modifierPropertyMap,
            parentMapContainingVariables = map,
            isThinking = "modifier".startsWith("gradient")
        ) as Map<String, Any?>?
        if (resolvedModifier != null) {
            // From here on, "background" and its "variables" are read from the resolved modifier
            // map, not the outer map. If the modifier does not resolve, the outer map stays in
            // use.
            currentMap = resolvedModifier
        }
    }

    // Resolver la propiedad 'background' dentro de 'currentMap'
    val backgroundPropertyContainedKey = runCatching { currentMap["background"] }
        .onFailure { println("Error: ${it.message} - background") }
        .getOrNull() ?: if (currentMap.containsKey("background")) null else null
    // Same reference rules as for "modifier", applied to the current map.
    val backgroundProperty = when (backgroundPropertyContainedKey) {
        is String -> {
            if (backgroundPropertyContainedKey.startsWith("{") && backgroundPropertyContainedKey.endsWith("}")) {
                val variableName = backgroundPropertyContainedKey.substring(1, backgroundPropertyContainedKey.length - 1)
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = currentMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                (variableValue as? Map<String?, Any?>)?.let { it }
            } else {
                // A string that is not a variable reference
                null
            }
        }
        is Map<*, *> -> {
            (backgroundPropertyContainedKey as? Map<String?, Any?>)?.let { it }
        }
        else -> {
            null
        }
    }

    // Aplicar resolveValue al objeto 'background'
    val resolvedBackgroundMap = backgroundProperty?.let { bgMap ->
        VariableResolver.resolveValue(
            value = bgMap,
            parentMapContainingVariables = currentMap,
            isThinking = "background".startsWith("gradient")
        )
    } as Map<String, Any?>?

    if (resolvedBackgroundMap == null) return this

    val colorPropertyContainedKey = runCatching { resolvedBackgroundMap["color"] }
        .onFailure { println("Error: ${it.message} - color") }
        .getOrNull() ?: if (resolvedBackgroundMap.containsKey("color")) null else null
    // Unlike the map properties, a plain string here is kept as a literal color value.
    val colorProperty = when (colorPropertyContainedKey) {
        is String -> {
            if (colorPropertyContainedKey.startsWith("{") && colorPropertyContainedKey.endsWith("}")) {
                val variableName = colorPropertyContainedKey.substring(1, colorPropertyContainedKey.length - 1)
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                // A variable that does not hold a String leaves the color unset, so a gradient can
                // apply.
                variableValue as? String
            } else {
                colorPropertyContainedKey
            }
        }
        else -> {
            null
        }
    }
    val resolvedColor = colorProperty?.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isThinking = "color".startsWith("gradient")
        )
    } as String?

    val gradientPropertyContainedKey = runCatching { resolvedBackgroundMap["linearGradient"] }
        .onFailure { println("Error: ${it.message} - linearGradient") }
        .getOrNull() ?: if (resolvedBackgroundMap.containsKey("linearGradient")) null else null
    val gradientProperty = when (gradientPropertyContainedKey) {
        is String -> {
            if (gradientPropertyContainedKey.startsWith("{") && gradientPropertyContainedKey.endsWith("}")) {
                val variableName = gradientPropertyContainedKey.substring(1, gradientPropertyContainedKey.length - 1)
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                (variableValue as? Map<String?, Any?>)?.let { it }
            } else {
                (gradientPropertyContainedKey as? Map<String?, Any?>)?.let { it }
            }
        }
        is Map<*, *> -> {
            (gradientPropertyContainedKey as? Map<String?, Any?>)?.let { it }
        }
        else -> {
            null
        }
    }
    val resolvedGradient = gradientProperty?.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isThinking = "linearGradient".startsWith("gradient")
        )
    } as Map<String, Any?>?

    val cornerRadiusPropertyContainedKey = runCatching { resolvedBackgroundMap["cornerRadius"] }
        .onFailure { println("Error: ${it.message} - cornerRadius") }
        .getOrNull() ?: if (resolvedBackgroundMap.containsKey("cornerRadius")) null else 0
    // A missing, non-numeric or unresolvable radius becomes 0, meaning square corners.
    val resolvedCornerRadius = when (cornerRadiusPropertyContainedKey) {
        is String -> {
            if (cornerRadiusPropertyContainedKey.startsWith("{") && cornerRadiusPropertyContainedKey.endsWith("}")) {
                val variableName = cornerRadiusPropertyContainedKey.substring(1, cornerRadiusPropertyContainedKey.length - 1)
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = resolvedBackgroundMap["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                // Numbers are truncated, not rounded, so a variable holding 8.7 gives a radius of
                // 8.
                when (variableValue) {
                    is Number -> variableValue.toInt()
                    is Int -> variableValue
                    else -> 0 // Default to 0 if variable value is not a number
                }
            } else {
                // A plain string is never a number
                0
            }
        }
        else -> {
            // Literal numbers follow the same truncation as variable values.
            when (cornerRadiusPropertyContainedKey) {
                is Number -> cornerRadiusPropertyContainedKey.toInt()
                is Int -> cornerRadiusPropertyContainedKey
                else -> 0
            }
        }
    }
    val finalResolvedCornerRadius = resolvedCornerRadius.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isThinking = "cornerRadius".startsWith("gradient")
        )
    } as Int

    // Color takes precedence: when both "color" and "linearGradient" resolve, the gradient is
    // ignored.
    return when {
        // The same corner radius clips either fill, in dp; for example, a cornerRadius of 12 gives
        // RoundedCornerShape(12.dp).
        resolvedColor != null -> this.background(ColorParser.resolveColor(resolvedColor, isPreview), RoundedCornerShape(finalResolvedCornerRadius.dp))
        resolvedGradient != null -> {
            val brush = createLinearGradientBrush(resolvedGradient, isPreview)
            // A gradient that yields no brush leaves the modifier unchanged instead of drawing
            // anything.
            if (brush != null) {
                this.background(brush, RoundedCornerShape(finalResolvedCornerRadius.dp))
            } else {
                this
            }
        }

        else -> this
    }
}
