/*
 * Turns a loosely typed property map, such as one decoded from JSON, into a Compose Modifier and
 * Brush. It covers size, fill, dp and percent padding, weight, background colour or linear
 * gradient, window insets and scroll. Modifier.map is the entry point: it measures the window in
 * dp and chains asModifier, weightMap, backgroundMap and insetsMap in that order, each reading the
 * same map. Every property may be a literal or a "{name}" reference. A reference is looked up in
 * the "variables" entry of the map being read, through VariableResolver.resolveVariable when the
 * name contains '#' and VariablesLocal.getVariable otherwise. Each value is then passed through
 * VariableResolver.resolveValue with that map as context. When a "modifier" entry resolves to a
 * map, every reader except applyDpPadding and applyPaddingMap reads its properties from that
 * nested map instead of the outer one.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.color.ColorParser
import app.compose.variables.VariablesLocal
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope

/**
 * weightMap reads this local to find the enclosing layout scope. The default is a plain Any(),
 * which is neither RowScope nor ColumnScope, so no weight is applied unless a composable higher up
 * provides one of those scopes.
 */
val layoutScopeLocal = compositionLocalOf<Any>{ Any() }
/**
 * Null means no theme was provided; isDarkTheme turns that into false.
 */
val darkThemeLocal = compositionLocalOf<Boolean?> { null }

/**
 * Resolves the background in four stages: the nested "modifier" map, its "background" map, then
 * "color" or "linearGradient" and "cornerRadius" inside it. Each stage looks up "{name}"
 * references in the "variables" entry of the map it reads from. A solid colour wins over a
 * gradient. The receiver is returned unchanged when there is no background map, or when neither a
 * colour nor a usable gradient is found.
 */
@Composable
fun Modifier.backgroundMap(map: Map<String, Any?>, isDarkTheme: Boolean): Modifier {
    // Starts as the given map and is swapped for the resolved nested "modifier" map, so
    // "background" is read from only one of the two maps, never from both.
    var currentMap: Map<String, Any?> = map

    // Resolver 'modifier' si existe
    val modifierPropertyContainedKey = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
    // Three forms are accepted: a "{name}" reference, an inline map, or anything else, which
    // counts as absent. A plain string that is not wrapped in braces is also treated as absent.
    val modifierProperty = when (modifierPropertyContainedKey) {
        is String -> {
            if (modifierPropertyContainedKey.startsWith("{") && modifierPropertyContainedKey.endsWith("}")) {
                // Strips the braces, so "{card}" gives the name "card".
                val variableName = modifierPropertyContainedKey.substring(1, modifierPropertyContainedKey.length - 1)
                // A name containing '#' goes to VariableResolver.resolveVariable; any other name
                // goes to VariablesLocal.getVariable. Both read the "variables" entry of the map
                // being examined, or an empty map when that entry is missing or is not a map.
                val variableValue = if (variableName.contains("#")) {
                    VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    val localVariables = map["variables"] as? Map<String, Any?> ?: emptyMap()
                    VariablesLocal.getVariable(localVariables, variableName)
                }
                // A variable whose value is not a map gives null here, so the outer map stays in
                // use.
                variableValue as? Map<String?, Any?>
            } else {
                // A string that is not a variable reference
                null
            }
        }
        is Map<*, *> -> {
            modifierPropertyContainedKey as? Map<String?, Any?>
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
            isGradient = "modifier".startsWith("gradient")
        ) as Map<String, Any?>?
        if (resolvedModifier != null) {
            // From here on, "background" and its "variables" are read only from the nested map. A
            // "background" key on the outer map is then ignored.
            currentMap = resolvedModifier
        }
    }

    // Resolver la propiedad 'background' dentro de 'currentMap'
    val backgroundPropertyContainedKey = runCatching { currentMap["background"] }
        .onFailure { println("Error: ${it.message} - background") }
        .getOrNull()
    // The background has to end up as a map. A bare colour string at this level is not accepted
    // and leads to the early return below.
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
                variableValue as? Map<String?, Any?>
            } else {
                // A string that is not a variable reference
                null
            }
        }
        is Map<*, *> -> {
            backgroundPropertyContainedKey as? Map<String?, Any?>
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
            isGradient = "background".startsWith("gradient")
        )
    } as Map<String, Any?>?

    if (resolvedBackgroundMap == null) return this

    // "color", "linearGradient" and "cornerRadius" are all read from the resolved background map,
    // and so are their "variables".
    val colorPropertyContainedKey = runCatching { resolvedBackgroundMap["color"] }
        .onFailure { println("Error: ${it.message} - color") }
        .getOrNull()
    // Unlike the other properties, a colour string without braces is kept as it is and handed to
    // ColorParser. A non-string value, such as a number, gives no colour.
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
                // A variable that holds something other than a string gives no colour, which lets
                // a gradient, if present, take over.
                variableValue as? String
            } else {
                colorPropertyContainedKey
            }
        }
        else -> {
            null
        }
    }
    // The resolved value is cast to String; the cast needs resolveValue to return a string or null
    // for a string input.
    val resolvedColor = colorProperty?.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isGradient = "color".startsWith("gradient")
        )
    } as String?

    val gradientPropertyContainedKey = runCatching { resolvedBackgroundMap["linearGradient"] }
        .onFailure { println("Error: ${it.message} - linearGradient") }
        .getOrNull()
    // The gradient must be a map or a "{name}" reference to one. A plain string is cast to a map
    // and so becomes null.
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
                variableValue as? Map<String?, Any?>
            } else {
                gradientPropertyContainedKey as? Map<String?, Any?>
            }
        }
        is Map<*, *> -> {
            gradientPropertyContainedKey as? Map<String?, Any?>
        }
        else -> {
            null
        }
    }
    // The resolved gradient map goes unchanged to createLinearGradientBrush.
    val resolvedGradient = gradientProperty?.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isGradient = "linearGradient".startsWith("gradient")
        )
    } as Map<String, Any?>?

    val cornerRadiusPropertyContainedKey = runCatching { resolvedBackgroundMap["cornerRadius"] }
        .onFailure { println("Error: ${it.message} - cornerRadius") }
        .getOrNull() ?: if (resolvedBackgroundMap.containsKey("cornerRadius")) null else 0
    // The radius always ends up as an Int. A missing key gives 0. A key that is present but null
    // falls to the else branch and also gives 0. A non-brace string gives 0, and a variable that
    // is not a number gives 0. Numbers are truncated, so 12.7 becomes 12.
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
                // Int is a Number, so the first branch already handles whole numbers and
                // floating-point ones alike.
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
            when (cornerRadiusPropertyContainedKey) {
                is Number -> cornerRadiusPropertyContainedKey.toInt()
                is Int -> cornerRadiusPropertyContainedKey
                else -> 0
            }
        }
    }
    // resolveValue is called even for the default 0, and its result must cast to Int.
    val finalResolvedCornerRadius = resolvedCornerRadius.let {
        VariableResolver.resolveValue(
            value = it,
            parentMapContainingVariables = resolvedBackgroundMap,
            isGradient = "cornerRadius".startsWith("gradient")
        )
    } as Int

    // Precedence: a solid colour, then a gradient, then nothing. A map with both "color" and
    // "linearGradient" draws only the colour.
    return when {
        // The radius is in dp and the shape rounds all four corners equally; a radius of 0 draws
        // square corners.
        resolvedColor != null -> this.background(ColorParser.resolveColor(resolvedColor, isDarkTheme), RoundedCornerShape(finalResolvedCornerRadius.dp))
        resolvedGradient != null -> {
            // The brush is null when the gradient has no usable stops or building it failed, and
            // then the background is left off.
            val brush = createLinearGradientBrush(resolvedGradient, isDarkTheme)
            if (brush != null) {
                this.background(brush, RoundedCornerShape(finalResolvedCornerRadius.dp))
            } else {
                this
            }
        }

        else -> this
    }
}

// Reads the size, fill and padding settings from the map (or from its nested "modifier" map),
// resolves any {variable} references and applies the results to this Modifier.
fun Modifier.asModifier(
    map: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {
    // Collects the chain; each property below is resolved on its own, then all are applied
    // together at the end.
    var modifier: Modifier = this

    // The nested "modifier" entry may be an inline map or a "{name}" reference to a map. Any other
    // value counts as absent.
    val modifierMap = runCatching { map.get("modifier") }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in modifier
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                // substring(1, lastIndex) drops both braces, so "{box}" gives "box". The same
                // slicing is used for every property below.
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    // Keys containing '#' resolve against "variables", or an empty map when it is
                    // missing or not a map, so the setting is then skipped.
                    VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                // A variable that does not hold a map counts as absent, and the outer map is used
                // instead.
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { nestedMap ->
            VariableResolver.resolveValue(nestedMap, map, "modifier".startsWith("gradient"))
        }

    // When a nested modifier map exists it fully replaces the outer map, so top-level "width",
    // "padding" and the like are not read at all.
    val currentMap = modifierMap ?: map

    // Width accepts an Int, any other Number (truncated, so 120.9 gives 120) or a "{name}"
    // reference that resolves to a number. Any other string gives null and the width is left
    // unset. The value is in dp.
    val width = runCatching { currentMap.get("width") }
        .onFailure { println("Error: ${it.message} - width") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in width
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Number -> resolved.toInt()
                    is Int -> resolved
                    else -> null
                }
            } else when (raw) {
                null -> null
                is Int -> raw
                is Number -> raw.toInt()
                else -> null
            }
        }?.let { rawWidth ->
            VariableResolver.resolveValue(rawWidth, currentMap, "width".startsWith("gradient"))
        }

    // Height follows the same rules as width: whole dp, numbers truncated, non-numeric values
    // skipped.
    val height = runCatching { currentMap.get("height") }
        .onFailure { println("Error: ${it.message} - height") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in height
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Number -> resolved.toInt()
                    is Int -> resolved
                    else -> null
                }
            } else when (raw) {
                null -> null
                is Int -> raw
                is Number -> raw.toInt()
                else -> null
            }
        }?.let { rawHeight ->
            VariableResolver.resolveValue(rawHeight, currentMap, "height".startsWith("gradient"))
        }

    val sizeRaw = runCatching { currentMap.get("size") }
        .onFailure { println("Error: ${it.message} - size") }
        .getOrNull()

    // "size" sets width and height together. It uses the same number rules, and a plain non-brace
    // string gives null.
    val size = when (sizeRaw) {
        is String -> {
            if (sizeRaw.startsWith("{") && sizeRaw.endsWith("}")) {
                val varKey = sizeRaw.substring(1, sizeRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Number -> resolved.toInt()
                    is Int -> resolved
                    else -> null
                }
            } else null
        }
        is Int -> sizeRaw
        is Number -> sizeRaw.toInt()
        else -> null
    }?.let { rawSize ->
        VariableResolver.resolveValue(rawSize, currentMap, "size".startsWith("gradient"))
    }

    val fillMaxWidthRaw = runCatching { currentMap.get("fillMaxWidth") }
        .onFailure { println("Error: ${it.message} - fillMaxWidth") }
        .getOrNull()

    // Only real Booleans, or variables holding them, count. The string "true" gives null, so
    // nothing is applied.
    val fillMaxWidth = when (fillMaxWidthRaw) {
        is String -> {
            if (fillMaxWidthRaw.startsWith("{") && fillMaxWidthRaw.endsWith("}")) {
                val varKey = fillMaxWidthRaw.substring(1, fillMaxWidthRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Boolean -> resolved
                    else -> null
                }
            } else null
        }
        is Boolean -> fillMaxWidthRaw
        else -> null
    }?.let { rawFillMaxWidth ->
        VariableResolver.resolveValue(rawFillMaxWidth, currentMap, "fillMaxWidth".startsWith("gradient"))
    }

    val fillMaxHeightRaw = runCatching { currentMap.get("fillMaxHeight") }
        .onFailure { println("Error: ${it.message} - fillMaxHeight") }
        .getOrNull()

    // Same Boolean-only rule as fillMaxWidth; false also leaves the modifier unchanged once
    // applied.
    val fillMaxHeight = when (fillMaxHeightRaw) {
        is String -> {
            if (fillMaxHeightRaw.startsWith("{") && fillMaxHeightRaw.endsWith("}")) {
                val varKey = fillMaxHeightRaw.substring(1, fillMaxHeightRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Boolean -> resolved
                    else -> null
                }
            } else null
        }
        is Boolean -> fillMaxHeightRaw
        else -> null
    }?.let { rawFillMaxHeight ->
        VariableResolver.resolveValue(rawFillMaxHeight, currentMap, "fillMaxHeight".startsWith("gradient"))
    }

    val fillMaxSizeRaw = runCatching { currentMap.get("fillMaxSize") }
        .onFailure { println("Error: ${it.message} - fillMaxSize") }
        .getOrNull()

    // Same Boolean-only rule; fillMaxSize(true) fills both axes.
    val fillMaxSize = when (fillMaxSizeRaw) {
        is String -> {
            if (fillMaxSizeRaw.startsWith("{") && fillMaxSizeRaw.endsWith("}")) {
                val varKey = fillMaxSizeRaw.substring(1, fillMaxSizeRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                when (resolved) {
                    is Boolean -> resolved
                    else -> null
                }
            } else null
        }
        is Boolean -> fillMaxSizeRaw
        else -> null
    }?.let { rawFillMaxSize ->
        VariableResolver.resolveValue(rawFillMaxSize, currentMap, "fillMaxSize".startsWith("gradient"))
    }

    // Padding must be a map of sides in dp, handled by applyDpPadding. A bare number here is not
    // accepted.
    val padding = runCatching { currentMap.get("padding") }
        .onFailure { println("Error: ${it.message} - padding") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in padding
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { rawPadding ->
            VariableResolver.resolveValue(rawPadding, currentMap, "padding".startsWith("gradient"))
        }

    // Same map shape as "padding", but each side is a percentage of the screen size passed in,
    // handled by applyPaddingMap.
    val percentPadding = runCatching { currentMap.get("percentPadding") }
        .onFailure { println("Error: ${it.message} - percentPadding") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in percentPadding
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                } else {
                    VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { rawPercentPadding ->
            VariableResolver.resolveValue(rawPercentPadding, currentMap, "percentPadding".startsWith("gradient"))
        }

    // The order matters because Compose applies the chain from the outside in. Size and fill
    // constraints come first, so an earlier size entry bounds a later width or height. The padding
    // comes after them, so it is taken out of the sized area. Fixed dp padding sits outside the
    // percent padding.
    modifier = modifier
        .applyIfNotNull(size) { applySize(it) }
        .applyIfNotNull(fillMaxHeight) { applyFillMaxHeight(it) }
        .applyIfNotNull(fillMaxWidth) { applyFillMaxWidth(it) }
        .applyIfNotNull(fillMaxSize) { applyFillMaxSize(it) }
        .applyIfNotNull(height) { applyHeight(it) }
        .applyIfNotNull(width) { applyWidth(it) }
        .applyIfNotNull(padding) { applyPadding(it) }
        .applyIfNotNull(percentPadding) { applyPercentPadding(screenWidthDp, screenHeightDp, it) }

    return modifier
}

/**
 * Sets width and height to the same dp value, so 48 gives a 48 by 48 dp box.
 */
fun Modifier.applySize(size: Int): Modifier {
    return size(size.dp)
}

/**
 * The flag only switches the modifier on or off; false returns the receiver unchanged. The same
 * holds for the two functions below.
 */
fun Modifier.applyFillMaxHeight(isFull: Boolean): Modifier {
    return if (isFull) fillMaxHeight() else this
}

fun Modifier.applyFillMaxWidth(isFull: Boolean): Modifier {
    return if (isFull) fillMaxWidth() else this
}

fun Modifier.applyFillMaxSize(isFull: Boolean): Modifier {
    return if (isFull) fillMaxSize() else this
}

fun Modifier.applyHeight(height: Int): Modifier {
    return height(height.dp)
}

fun Modifier.applyWidth(width: Int): Modifier {
    return width(width.dp)
}

/**
 * The map's sides are in dp; see applyDpPadding for the accepted keys.
 */
fun Modifier.applyPadding(map: Map<String, Any?>): Modifier {
    return applyDpPadding(map)
}

/**
 * The screen size is passed on so each percentage can be turned into dp.
 */
fun Modifier.applyPercentPadding(screenWidthDp: Int, screenHeightDp: Int, map: Map<String, Any?>): Modifier {
    return applyPaddingMap(map, screenWidthDp, screenHeightDp)
}

// Values written as "{path}" are looked up in the map's "variables"; a path containing '#' is resolved as a reference.
@Composable
fun createLinearGradientBrush(gradientMap: Map<String, Any?>, isDarkTheme: Boolean): Brush? {
    // Every failure inside, including a failed cast, is caught below and gives null, so a
    // malformed gradient never stops the caller from composing.
    return try {
        val stopsVal = runCatching { gradientMap["colorStops"] }
            .onFailure { println("Error: ${it.message} - colorStops") }
            .getOrNull()
        // "colorStops" may be an inline list or a "{name}" reference. Only the list itself is
        // checked by this cast; its elements are used as maps further down.
        val rawStops = (if (stopsVal is String && stopsVal.startsWith("{") && stopsVal.endsWith("}")) {
            val path = stopsVal.substring(1, stopsVal.lastIndex)
            // Both branches fall back to an empty map when "variables" is missing or not a map.
            if (path.contains("#")) {
                VariableResolver.resolveVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
            } else {
                VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
            }
        } else {
            stopsVal
        }) as? List<Map<String, Any?>>

        // The stop list is resolved once as a whole, with the gradient map as context.
        val resolvedStops = rawStops?.let { stopsList ->
            VariableResolver.resolveValue(
                stopsList,
                gradientMap,
                "colorStops".startsWith("gradient")
            ) as List<Map<String, Any?>>?
        }

        // "start" and "end" are maps with numeric "x" and "y" keys, given inline or as "{name}"
        // references. A value that is not a map counts as absent.
        val rawStartMap = runCatching { gradientMap["start"] }
            .onFailure { println("Error: ${it.message} - start") }
            .getOrNull()?.let { resolvedVal ->
                val rawStart = if (resolvedVal is String && resolvedVal.startsWith("{") && resolvedVal.endsWith("}")) {
                    val path = resolvedVal.substring(1, resolvedVal.lastIndex)
                    if (path.contains("#")) {
                        VariableResolver.resolveVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    } else {
                        VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    }
                } else {
                    resolvedVal
                }
                rawStart as? Map<String, Any?>
            }

        val resolvedStart = rawStartMap?.let { startMap ->
            VariableResolver.resolveValue(
                startMap,
                gradientMap,
                "start".startsWith("gradient")
            ) as Map<String, Any?>?
        }

        // Same handling as "start"; what happens when the entry is absent is covered at endOffset
        // below.
        val rawEndMap = runCatching { gradientMap["end"] }
            .onFailure { println("Error: ${it.message} - end") }
            .getOrNull()?.let { resolvedVal ->
                val rawEnd = if (resolvedVal is String && resolvedVal.startsWith("{") && resolvedVal.endsWith("}")) {
                    val path = resolvedVal.substring(1, resolvedVal.lastIndex)
                    if (path.contains("#")) {
                        VariableResolver.resolveVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    } else {
                        VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    }
                } else {
                    resolvedVal
                }
                rawEnd as? Map<String, Any?>
            }

        val resolvedEnd = rawEndMap?.let { endMap ->
            VariableResolver.resolveValue(
                endMap,
                gradientMap,
                "end".startsWith("gradient")
            ) as Map<String, Any?>?
        }

        // A stop needs both a numeric "position" and a string "color"; a stop missing either one
        // is dropped, not rejected as an error. References inside a stop use that stop's own
        // "variables" entry, not the gradient's.
        val composeStops = resolvedStops?.mapNotNull { stopMap ->
            val posVal = runCatching { stopMap["position"] }
                .onFailure { println("Error: ${it.message} - position") }
                .getOrNull()?.let { rawPosVal ->
                    val rawPos = if (rawPosVal is String && rawPosVal.startsWith("{") && rawPosVal.endsWith("}")) {
                        val path = rawPosVal.substring(1, rawPosVal.lastIndex)
                        if (path.contains("#")) {
                            VariableResolver.resolveVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        } else {
                            VariablesLocal.getVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        }
                    } else {
                        rawPosVal
                    }
                    // The position must be a Number; the string "0.5" is not parsed and drops the
                    // stop.
                    rawPos as? Number
                }?.let { numberVal ->
                    VariableResolver.resolveValue(
                        numberVal,
                        stopMap,
                        "position".startsWith("gradient")
                    ) as Number?
                }

            val colorVal = runCatching { stopMap["color"] }
                .onFailure { println("Error: ${it.message} - color") }
                .getOrNull()?.let { rawColorVal ->
                    val rawColor = if (rawColorVal is String && rawColorVal.startsWith("{") && rawColorVal.endsWith("}")) {
                        val path = rawColorVal.substring(1, rawColorVal.lastIndex)
                        if (path.contains("#")) {
                            VariableResolver.resolveVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        } else {
                            VariablesLocal.getVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        }
                    } else {
                        rawColorVal
                    }
                    // The colour must be a string; any other type drops the stop.
                    rawColor as? String
                }?.let { strVal ->
                    VariableResolver.resolveValue(
                        strVal,
                        stopMap,
                        "color".startsWith("gradient")
                    ) as String?
                }

            // For example, position 0.5 and a colour string become the pair 0.5f to the parsed
            // Color. Compose reads the float as a fraction along the gradient line.
            if (posVal != null && colorVal != null) {
                val parsedColor = ColorParser.resolveColor(colorVal, isDarkTheme)
                posVal.toFloat() to parsedColor
            } else {
                null
            }
        }

        // A missing start, or a missing coordinate, defaults to 0, the top-left of the drawing
        // area.
        val startOffset = Offset(
            x = (resolvedStart?.get("x") as? Number)?.toFloat() ?: 0f,
            y = (resolvedStart?.get("y") as? Number)?.toFloat() ?: 0f
        )

        // A missing end coordinate defaults to infinity, which Compose's linear gradient reads as
        // the far edge of the area being drawn. For example, "end": {"x": 0} gives Offset(0, ∞), a
        // vertical gradient down the full height.
        val endOffset = Offset(
            x = (resolvedEnd?.get("x") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY,
            y = (resolvedEnd?.get("y") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        )

        // With no stops left after filtering there is nothing to draw, so null tells backgroundMap
        // to skip the background.
        if (composeStops != null && composeStops.isNotEmpty()) {
            Brush.linearGradient(
                *composeStops.toTypedArray(),
                start = startOffset,
                end = endOffset
            )
        } else {
            null
        }
    } catch (_: Throwable) {
        // Any exception while building the brush ends here.
        null
    }
}

/**
 * Accessors for the locals above; both return the same CompositionLocal objects.
 */
val LocalLayoutScope get() = layoutScopeLocal
val LocalDarkTheme get() = darkThemeLocal

// region Utility Functions
/**
 * Applies a modifier transformation if the provided value is not null.
 *
 * @param value The value to check for null
 * @param block The transformation to apply if value is not null; its result is chained onto this modifier
 * @return The transformed modifier or the original modifier if value is null
 */
fun <T> Modifier.applyIfNotNull(
    value: T?,
    block: Modifier.(T) -> Modifier,
): Modifier = value?.let { then(Modifier.block(it)) } ?: this

/**
 * Applies window insets as padding.
 * The insets configuration is read from the "insets" entry of the map (or of its nested
 * "modifier" map when present); its "types" list names the insets to apply: "ime",
 * "navigationBars", "statusBars", "systemBars", "safeDrawing" or "displayCutout".
 * Each of these entries may also be a "{name}" reference into "variables".
 *
 * @param map The map containing the insets configuration
 * @return A new modifier with the insets applied
 */
@Composable
fun Modifier.insetsMap(
    map: Map<String, Any?>,
): Modifier {
    // The map to read starts as the given one and is replaced by the resolved nested "modifier"
    // map when one is found, as in the other readers.
    var currentMap = map

    // A nested "modifier" map, when present, takes the place of the given map
    val modifierValue = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
    // A "{name}" reference is looked up in the outer map's "variables"; an inline value is used
    // only when it is a map.
    val modifierMap =
        if (modifierValue is String && modifierValue.startsWith("{") && modifierValue.endsWith("}")) {
            val name = modifierValue.substring(1, modifierValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            } else {
                VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? Map<String, Any?>
        } else {
            modifierValue as? Map<String, Any?>
        }
    // The third argument is false, the same value the other readers compute for non-gradient keys.
    val resolvedModifierMap = modifierMap?.let { VariableResolver.resolveValue(it, map, false) as Map<String, Any?>? }
    if (resolvedModifierMap != null) {
        currentMap = resolvedModifierMap
    }

    // Read the insets configuration
    val insetsValue = runCatching { currentMap["insets"] }
        .onFailure { println("Error: ${it.message} - insets") }
        .getOrNull()
    // "insets" must be a map, inline or referenced. Without it the receiver is returned unchanged.
    val insetsMapValue =
        if (insetsValue is String && insetsValue.startsWith("{") && insetsValue.endsWith("}")) {
            val name = insetsValue.substring(1, insetsValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            } else {
                VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? Map<String, Any?>
        } else {
            insetsValue as? Map<String, Any?>
        }
    val insetsConfig = insetsMapValue?.let { VariableResolver.resolveValue(it, currentMap, false) as Map<String, Any?>? }
        ?: return this

    // Read the insets types to apply
    val typesValue = runCatching { insetsConfig["types"] }
        .onFailure { println("Error: ${it.message} - types") }
        .getOrNull()
    // "types" must be a list, inline or referenced. Only the list itself is checked here; each
    // element is matched as a string below.
    val typesListValue =
        if (typesValue is String && typesValue.startsWith("{") && typesValue.endsWith("}")) {
            val name = typesValue.substring(1, typesValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                VariableResolver.resolveVariable(insetsConfig["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            } else {
                VariablesLocal.getVariable(insetsConfig["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? List<String>
        } else {
            typesValue as? List<String>
        }
    // A missing or empty list returns the receiver unchanged, with no inset padding.
    val typesList = typesListValue?.let { VariableResolver.resolveValue(it, insetsConfig, false) as List<String>? }
        ?.takeIf { it.isNotEmpty() }
        ?: return this

    var modifier = this
    // Each recognised name adds its own padding in list order, so overlapping insets add up.
    // Listing both "statusBars" and "systemBars" pads the status bar area twice, and a repeated
    // name is applied twice. Unknown names are skipped. The WindowInsets getters are composable,
    // which is why this function is too.
    typesList.forEach { insetType ->
        val insetsValue =
            when (insetType) {
                "ime" -> WindowInsets.ime
                "navigationBars" -> WindowInsets.navigationBars
                "statusBars" -> WindowInsets.statusBars
                "systemBars" -> WindowInsets.systemBars
                "safeDrawing" -> WindowInsets.safeDrawing
                "displayCutout" -> WindowInsets.displayCutout
                else -> null
            }
        // asPaddingValues reads the current inset sizes during composition, so the padding follows
        // the insets as they change.
        insetsValue?.let {
            modifier =
                modifier.then(
                    Modifier.padding(
                        it.asPaddingValues()
                    )
                )
        }
    }
    return modifier
}

/**
 * Determines if the current theme is dark, as provided by [LocalDarkTheme].
 *
 * @return true if dark theme is active, false otherwise
 */
@Composable
fun isDarkTheme(): Boolean {
    // Reads the provided theme flag; no provider, or a null value, counts as light.
    return LocalDarkTheme.current ?: false
}

/**
 * Updates the modifier with custom properties from the provided map.
 *
 * @param map The map containing the modifier properties
 * @param isDarkTheme Whether the current theme is dark (defaults to [isDarkTheme])
 * @return A new modifier with all properties applied
 */
@Composable
fun Modifier.map(
    map: Map<String, Any?>,
    isDarkTheme: Boolean = isDarkTheme(),
): Modifier {
    // Get screen dimensions
    val windowSize = LocalWindowInfo.current.containerSize
    // containerSize is in pixels, and the density turns it into dp. For example, 1080 px at
    // density 2.625 gives about 411.4 dp, which toInt below truncates to 411.
    val density = LocalDensity.current
    val screenWidth = with(density) { windowSize.width.toDp() }
    val screenHeight = with(density) { windowSize.height.toDp() }
    // The order matters. Size and padding come before the background, so the background fills the
    // padded box. The insets padding comes after the background, so the background also covers the
    // inset area while the content is pushed inside it.
    return this
        .asModifier(map, screenWidth.value.toInt(), screenHeight.value.toInt())
        .weightMap(map)
        .backgroundMap(map, isDarkTheme)
        .insetsMap(map)
}

// Applies the "all", "horizontal", "vertical", "start", "top", "end" and "bottom" entries of the map
// as paddings. A value written as "{name}" is looked up in the map's "variables" entry.
fun Modifier.applyDpPadding(paddingMap: Map<String, Any?>): Modifier {
    // The seven sides are resolved the same way and applied in the order all, horizontal,
    // vertical, start, top, end, bottom. Padding modifiers add up, so "all": 8 with "top": 4 gives
    // 12 dp at the top and 8 dp elsewhere. Numbers are truncated to whole dp.
    val allVariable = runCatching { paddingMap["all"] }.onFailure { e -> println("Error: ${e.message} - all") }.getOrNull()
    val allValue: Int? = when {
        allVariable is String && allVariable.startsWith("{") && allVariable.endsWith("}") -> {
            val variableName = allVariable.substring(1, allVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                // A missing or non-map "variables" entry counts as an empty map, as below.
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        // A literal Number is truncated, so 7.9 gives 7. A plain string, even "8", gives null and
        // that side is skipped.
        allVariable is Number -> allVariable.toInt()
        allVariable is Int -> allVariable
        else -> null
    }
    // The cast needs VariableResolver.resolveValue to return an Int or null, or it throws. The
    // third argument is always false, since "all" does not start with "gradient"; the same holds
    // for every side below.
    val allPadding = (if (allValue != null) VariableResolver.resolveValue(allValue, paddingMap, "all".startsWith("gradient")) else null) as Int?

    val horizontalVariable = runCatching { paddingMap["horizontal"] }.onFailure { e -> println("Error: ${e.message} - horizontal") }.getOrNull()
    val horizontalValue: Int? = when {
        horizontalVariable is String && horizontalVariable.startsWith("{") && horizontalVariable.endsWith("}") -> {
            val variableName = horizontalVariable.substring(1, horizontalVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        horizontalVariable is Number -> horizontalVariable.toInt()
        horizontalVariable is Int -> horizontalVariable
        else -> null
    }
    // Horizontal sets start and end at once, and it stacks with any "all", "start" or "end" value.
    val horizontalPadding = (if (horizontalValue != null) VariableResolver.resolveValue(horizontalValue, paddingMap, "horizontal".startsWith("gradient")) else null) as Int?

    val verticalVariable = runCatching { paddingMap["vertical"] }.onFailure { e -> println("Error: ${e.message} - vertical") }.getOrNull()
    val verticalValue: Int? = when {
        verticalVariable is String && verticalVariable.startsWith("{") && verticalVariable.endsWith("}") -> {
            val variableName = verticalVariable.substring(1, verticalVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        verticalVariable is Number -> verticalVariable.toInt()
        verticalVariable is Int -> verticalVariable
        else -> null
    }
    // Vertical sets top and bottom at once, and it stacks with "all", "top" and "bottom".
    val verticalPadding = (if (verticalValue != null) VariableResolver.resolveValue(verticalValue, paddingMap, "vertical".startsWith("gradient")) else null) as Int?

    val startVariable = runCatching { paddingMap["start"] }.onFailure { e -> println("Error: ${e.message} - start") }.getOrNull()
    val startValue: Int? = when {
        startVariable is String && startVariable.startsWith("{") && startVariable.endsWith("}") -> {
            val variableName = startVariable.substring(1, startVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                        VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        startVariable is Number -> startVariable.toInt()
        startVariable is Int -> startVariable
        else -> null
    }
    // Start follows the layout direction, so it is the right side in right-to-left layouts; the
    // same holds for "end".
    val startPadding = (if (startValue != null) VariableResolver.resolveValue(startValue, paddingMap, "start".startsWith("gradient")) else null) as Int?

    val topVariable = runCatching { paddingMap["top"] }.onFailure { e -> println("Error: ${e.message} - top") }.getOrNull()
    val topValue: Int? = when {
        topVariable is String && topVariable.startsWith("{") && topVariable.endsWith("}") -> {
            val variableName = topVariable.substring(1, topVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        topVariable is Number -> topVariable.toInt()
        topVariable is Int -> topVariable
        else -> null
    }
    val topPadding = (if (topValue != null) VariableResolver.resolveValue(topValue, paddingMap, "top".startsWith("gradient")) else null) as Int?

    val endVariable = runCatching { paddingMap["end"] }.onFailure { e -> println("Error: ${e.message} - end") }.getOrNull()
    val endValue: Int? = when {
        endVariable is String && endVariable.startsWith("{") && endVariable.endsWith("}") -> {
            val variableName = endVariable.substring(1, endVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                        VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        endVariable is Number -> endVariable.toInt()
        endVariable is Int -> endVariable
        else -> null
    }
    // End padding also follows the layout direction, mirroring "start".
    val endPadding = (if (endValue != null) VariableResolver.resolveValue(endValue, paddingMap, "end".startsWith("gradient")) else null) as Int?

    val bottomVariable = runCatching { paddingMap["bottom"] }.onFailure { e -> println("Error: ${e.message} - bottom") }.getOrNull()
    val bottomValue: Int? = when {
        bottomVariable is String && bottomVariable.startsWith("{") && bottomVariable.endsWith("}") -> {
            val variableName = bottomVariable.substring(1, bottomVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        bottomVariable is Number -> bottomVariable.toInt()
        bottomVariable is Int -> bottomVariable
        else -> null
    }
    // Bottom is the last side resolved; all seven values are then chained in the order listed
    // above.
    val bottomPadding = (if (bottomValue != null) VariableResolver.resolveValue(bottomValue, paddingMap, "bottom".startsWith("gradient")) else null) as Int?

    return applyIfNotNull(allPadding) { all ->
        padAll(all)
    }.applyIfNotNull(horizontalPadding) { horizontal ->
        padHorizontal(horizontal)
    }.applyIfNotNull(verticalPadding) { vertical ->
        padVertical(vertical)
    }.applyIfNotNull(startPadding) { start ->
        padStart(start)
    }.applyIfNotNull(topPadding) { top ->
        padTop(top)
    }.applyIfNotNull(endPadding) { end ->
        padEnd(end)
    }.applyIfNotNull(bottomPadding) { bottom ->
        padBottom(bottom)
    }
}

/**
 * Pads all four sides by the same whole-dp value; each helper below pads only its named side or
 * axis.
 */
fun Modifier.padAll(dp: Int): Modifier {
    return this.padding(dp.dp)
}

fun Modifier.padHorizontal(dp: Int): Modifier {
    return this.padding(horizontal = dp.dp)
}

fun Modifier.padVertical(dp: Int): Modifier {
    return this.padding(vertical = dp.dp)
}

fun Modifier.padStart(dp: Int): Modifier {
    return this.padding(start = dp.dp)
}

fun Modifier.padTop(dp: Int): Modifier {
    return this.padding(top = dp.dp)
}

fun Modifier.padEnd(dp: Int): Modifier {
    return this.padding(end = dp.dp)
}

fun Modifier.padBottom(dp: Int): Modifier {
    return this.padding(bottom = dp.dp)
}

// Accepts RGB, ARGB, RRGGBB and AARRGGBB hex, with or without a leading '#'.
fun parseColor(colorStr: String): Color? {
    // Any parse failure, such as a non-hex character, is caught and gives null, as does a length
    // other than 3, 4, 6 or 8.
    return try {
        // Only a single leading '#' is removed; the remaining characters are read as hex.
        val hex = if (colorStr.startsWith("#")) colorStr.substring(1) else colorStr
        when (hex.length) {
            // Short RGB doubles each digit and adds an opaque alpha, so "abc" becomes "FFAABBCC".
            3 -> Color("FF${hex[0].toString().repeat(2)}${hex[1].toString().repeat(2)}${hex[2].toString().repeat(2)}".toLong(16))
            // Short ARGB doubles each of the four digits, alpha first, so "8abc" becomes
            // "88AABBCC".
            4 -> Color("${hex[0].toString().repeat(2)}${hex[1].toString().repeat(2)}${hex[2].toString().repeat(2)}${hex[3].toString().repeat(2)}".toLong(16))
            // Six digits are RRGGBB; OR-ing in 0xFF000000 sets the alpha to fully opaque.
            6 -> Color(hex.toLong(16) or 0xFF000000L)
            // Eight digits are taken as AARRGGBB, with the alpha as given.
            8 -> Color(hex.toLong(16))
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}

// Builds the padding modifier from a map: each side is read, resolved from variables
// when written as "{name}", and applied using the screen size.
fun Modifier.applyPaddingMap(
    paddingMap: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {
    
    // Reads one side as a percentage. Any Number, or a "{name}" reference to one, becomes a Float;
    // strings and other types give null and the side is skipped. Here the slicing uses length - 1,
    // which gives the same name as lastIndex elsewhere.
    fun getPadding(key: String): Float? {
        val value = runCatching {
            paddingMap[key]
        }.onFailure { println("Error: ${it.message} - $key") }.getOrNull()?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {
                val variableName = value.substring(
                    1,
                    value.length - 1
                ) // Extract variable name
                 if (variableName.contains("#")) VariableResolver.resolveVariable(
                    paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                    variableName
                )
                else VariablesLocal.getVariable((paddingMap["variables"] as? Map<String, Any>) ?: emptyMap(), variableName)
            } else {
                value
            }
        }
        
        // Float is a Number, so whole numbers and fractions both arrive here. A value of 5 becomes
        // 5f, meaning five percent.
        return when (value) {
            is Number -> value.toFloat()
            is Float -> value
            else -> null
        }?.let { VariableResolver.resolveValue(it, paddingMap, key.startsWith("gradient")) }
    }
    
    // Each side is read independently; a missing key simply gives null for that side.
    val all = getPadding("all")
    val horizontal = getPadding("horizontal")
    val vertical = getPadding("vertical")
    val start = getPadding("start")
    val top = getPadding("top")
    val end = getPadding("end")
    val bottom = getPadding("bottom")
    
    // Horizontal sides scale with the screen width and vertical sides with the screen height. On a
    // 400 by 800 dp screen, "all": 5 gives 20 dp at start and end and 40 dp at top and bottom.
    // Inside each block the receiver is the empty Modifier that applyIfNotNull provides, and the
    // result is chained on.
    return this
        .applyIfNotNull(all) { value -> paddingPercent(screenWidthDp, screenHeightDp, this, value) }
        .applyIfNotNull(horizontal) { value -> paddingHorizontalPercent(screenWidthDp, this, value) }
        .applyIfNotNull(vertical) { value -> paddingVerticalPercent(screenHeightDp, this, value) }
        .applyIfNotNull(start) { value -> paddingStartPercent(screenWidthDp, this, value) }
        .applyIfNotNull(top) { value -> paddingTopPercent(screenHeightDp, this, value) }
        .applyIfNotNull(end) { value -> paddingEndPercent(screenWidthDp, this, value) }
        .applyIfNotNull(bottom) { value -> paddingBottomPercent(screenHeightDp, this, value) }
}

/**
 * Percent of a dp length, kept as a float: 400 at 5 percent gives 20f. No range is enforced, so
 * 150 gives more than the full length.
 */
fun scaleByPercent(value: Int, percent: Float): Float {
    return value * (percent / 100f)
}

/**
 * The screen width drives start and end, and the height drives top and bottom, so "all" is not
 * square on a non-square screen.
 */
fun paddingPercent(horizontal: Int, vertical: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(
        start = scaleHorizontalByPercent(horizontal, percent).dp,
        top = scaleByPercent(vertical, percent).dp,
        end = scaleHorizontalByPercent(horizontal, percent).dp,
        bottom = scaleByPercent(vertical, percent).dp
    )
}

fun paddingHorizontalPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(horizontal = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingVerticalPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(vertical = scaleByPercent(value, percent).dp)
}

fun paddingStartPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(start = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingTopPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(top = scaleByPercent(value, percent).dp)
}

fun paddingEndPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(end = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingBottomPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(bottom = scaleByPercent(value, percent).dp)
}

/**
 * Uses the same formula as scaleByPercent, applied here to the width.
 */
fun scaleHorizontalByPercent(value: Int, percent: Float): Float {
    return value * (percent / 100f)
}

/**
 * Enables vertical and horizontal scrolling from Boolean "verticalScroll" and "horizontalScroll"
 * flags. These are read from the nested "modifier" map when present, or from the given map. The
 * state providers are passed as functions and are invoked only for a flag that is true.
 */
@Suppress("UNCHECKED_CAST")
fun Modifier.applyScrollModifiers(
    map: Map<String, Any?>,
    horizontalScrollState: () -> ScrollState,
    verticalScrollState: () -> ScrollState,
): Modifier {
    // The nested "modifier" map may be inline or a "{name}" reference into the outer map's
    // "variables".
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
    val modifierValue = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        val variableName = modifierRaw.substring(1, modifierRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            // Names containing "#" resolve against "variables", or an empty map when it is
            // missing, as the plain lookup below does.
            VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        } else {
            VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        resolved as? Map<String, Any?>
    } else {
        modifierRaw as? Map<String, Any?>
    }
    // A nested "modifier" map, when present, is read instead of the given map for the scroll flags
    val modifierMap = modifierValue?.let { VariableResolver.resolveValue(it, map, "modifier".startsWith("gradient")) } ?: map

    // Each flag must be a real Boolean or a reference to one; anything else gives null and that
    // axis stays unscrolled.
    val verticalRaw = runCatching { modifierMap["verticalScroll"] }
        .onFailure { println("Error: ${it.message} - verticalScroll") }
        .getOrNull()
    val verticalValue = if (verticalRaw is String && verticalRaw.startsWith("{") && verticalRaw.endsWith("}")) {
        val variableName = verticalRaw.substring(1, verticalRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            VariableResolver.resolveVariable(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        } else {
            VariablesLocal.getVariable(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        resolved as? Boolean
    } else {
        verticalRaw as? Boolean
    }
    // The resolved flag becomes the value handed to applyVerticalScroll.
    val verticalScroll = verticalValue?.let {
        VariableResolver.resolveValue(it, modifierMap, "verticalScroll".startsWith("gradient"))
    }

    val horizontalRaw = runCatching { modifierMap["horizontalScroll"] }
        .onFailure { println("Error: ${it.message} - horizontalScroll") }
        .getOrNull()
    val horizontalValue = if (horizontalRaw is String && horizontalRaw.startsWith("{") && horizontalRaw.endsWith("}")) {
        val variableName = horizontalRaw.substring(1, horizontalRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            VariableResolver.resolveVariable(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        } else {
            VariablesLocal.getVariable(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        resolved as? Boolean
    } else {
        horizontalRaw as? Boolean
    }
    val horizontalScroll = horizontalValue?.let {
        VariableResolver.resolveValue(it, modifierMap, "horizontalScroll".startsWith("gradient"))
    }

    // Vertical scroll is chained before horizontal. Inside each block the receiver is the empty
    // Modifier from applyIfNotNull, so "this" passed as the fallback adds nothing.
    return applyIfNotNull(verticalScroll) {
        applyVerticalScroll(verticalScrollState, this, it)
    }.applyIfNotNull(horizontalScroll) {
        applyHorizontalScroll(horizontalScrollState, this, it)
    }
}

/**
 * When enabled, a new verticalScroll modifier is built from the supplied state; the passed
 * modifier is not included. When disabled, the passed modifier is returned, which under
 * applyIfNotNull is the empty Modifier.
 */
fun applyVerticalScroll(
    scrollState: () -> ScrollState,
    modifier: Modifier,
    enabled: Boolean
): Modifier {
    return if (enabled) Modifier.verticalScroll(scrollState()) else modifier
}

/**
 * Same contract as applyVerticalScroll, for the horizontal axis.
 */
fun applyHorizontalScroll(
    scrollState: () -> ScrollState,
    modifier: Modifier,
    enabled: Boolean
): Modifier {
    return if (enabled) Modifier.horizontalScroll(scrollState()) else modifier
}

// Builds the weight modifier from a map, resolving values that may be variables or gradients.
// The current layout scope (RowScope or ColumnScope) is read from this local to apply the weight.
@Composable
fun Modifier.weightMap(map: Map<String, Any?>): Modifier {
    // As in the other readers, the nested "modifier" map replaces the given one once it resolves.
    var currentMap = map
    
    // 1. Resolve Modifier object
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        
    // Check if it's a variable-token like "{variable_name}"
    val resolvedModifierRaw = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        // Slicing with length - 1 drops both braces, the same as lastIndex elsewhere.
        val variableName = modifierRaw.substring(1, modifierRaw.length - 1)
        if (variableName.contains("#")) {
            VariableResolver.resolveVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        } else {
            VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        // resolveMapValue keeps the value only when it is a map, whether it was referenced or
        // inline.
        modifierRaw
    }.let { resolveMapValue(it) }

    val modifierResolved = if (resolvedModifierRaw != null) {
        // Contextual gradient if key starts with "gradient"
        VariableResolver.resolveValue(value = resolvedModifierRaw, parentMapContainingVariables = currentMap, isGradient = "modifier".startsWith("gradient")
        ) as Map<String, Any?>?
    } else {
        null
    }
    // When the nested map is used, "weight" and its "variables" are read only from it.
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
            VariableResolver.resolveVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        } else {
            VariablesLocal.getVariable(currentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
    } else {
        // Any Number, or a "{name}" reference to one, becomes a Float through resolveFloatValue;
        // other values mean no weight.
        weightRaw
    }.let { resolveFloatValue(it) }

    // 3. Final Modifier Application
    val appliedModifier = if (resolvedWeightRaw != null) {
        // isGradient is false here, since "weight" does not start with "gradient".
        val weightResolved = VariableResolver.resolveValue(value = resolvedWeightRaw, parentMapContainingVariables = currentMap, isGradient = "weight".startsWith("gradient")
        ) as Float?

        weightResolved?.let { wVal ->
            when (val scope = layoutScopeLocal.current) {
                is RowScope -> scope.run { Modifier.weight(wVal) }
                is ColumnScope -> scope.run { Modifier.weight(wVal) }
                else -> null
            }
        }
    } else {
        // With no weight value, or outside a Row or Column scope, nothing is added.
        null
    }

    // then(Modifier) returns the receiver itself, so a missing weight leaves the chain exactly as
    // it was. Compose's weight requires a value greater than zero, so 0 or a negative weight in a
    // Row or Column throws.
    return then(appliedModifier ?: Modifier)
}

/**
 * Keeps the value only if it is a map; its keys are not checked to be strings.
 */
private fun resolveMapValue(value: Any?): Map<String, Any?>? {
    return when (value) {
        is Map<*, *> -> value as? Map<String, Any?>
        else -> null
    }
}

/**
 * Float is tested first, so it is returned as is; other numbers are converted, so 2 gives 2f and
 * 0.25 stays 0.25f.
 */
private fun resolveFloatValue(value: Any?): Float? {
    return when (value) {
        is Float -> value
        is Number -> value.toFloat()
        else -> null
    }
}
