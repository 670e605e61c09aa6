package com.evritec.composeremote.component

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.variables.VariablesLocal

// Reads the size, fill and padding settings from the map (or from its nested "modifier" map),
// resolves any {variable} references and applies the results to this Modifier.
fun Modifier.asModifier(
    map: Map<String, Any?>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {
    var modifier: Modifier = this

    // The "modifier" entry may be a nested map or a "{name}" reference that resolves to one. Any
    // other type, or an unresolved reference, leaves this null.
    val modifierMap = runCatching { map.get("modifier") }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in modifier
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                // Drops only the outer braces, so "{pad}" gives "pad" and "{}" gives an empty key.
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    // Keys containing '#' need a "variables" map here. This cast is outside
                    // runCatching, so a missing or non-map value throws out of asModifier instead
                    // of being skipped.
                    GradientResolver.resolveVariable(map["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(map["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { nestedMap ->
            GradientResolver.resolveGradient(nestedMap, map, "modifier".startsWith("gradient"))
        }

    // Every later key, including "variables", is read from this one map. When a nested modifier
    // map exists, keys left only on the outer map are not consulted.
    val gradientMap = modifierMap ?: map

    val width = runCatching { gradientMap.get("width") }
        .onFailure { println("Error: ${it.message} - width") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in width
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                // Fractional numbers are truncated toward zero, so 12.7 becomes 12 dp and -0.5
                // becomes 0.
                when (resolved) {
                    is Number -> resolved.toInt()
                    is Int -> resolved
                    else -> null
                }
            } else when (raw) {
                // A plain string such as "16" is not parsed; only numbers or "{name}" references
                // yield a width.
                null -> null
                is Int -> raw
                is Number -> raw.toInt()
                else -> null
            }
        }?.let { rawWidth ->
            GradientResolver.resolveGradient(rawWidth, gradientMap, "width".startsWith("gradient"))
        }

    val height = runCatching { gradientMap.get("height") }
        .onFailure { println("Error: ${it.message} - height") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in height
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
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
            GradientResolver.resolveGradient(rawHeight, gradientMap, "height".startsWith("gradient"))
        }

    val sizeRaw = runCatching { gradientMap.get("size") }
        .onFailure { println("Error: ${it.message} - size") }
        .getOrNull()

    // A string counts only as a "{name}" reference; any other string means no size.
    val size = when (sizeRaw) {
        is String -> {
            if (sizeRaw.startsWith("{") && sizeRaw.endsWith("}")) {
                val varKey = sizeRaw.substring(1, sizeRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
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
        GradientResolver.resolveGradient(rawSize, gradientMap, "size".startsWith("gradient"))
    }

    val fillMaxWidthRaw = runCatching { gradientMap.get("fillMaxWidth") }
        .onFailure { println("Error: ${it.message} - fillMaxWidth") }
        .getOrNull()

    // Only real Booleans switch a fill on. The string "true" is ignored unless it is a "{name}"
    // reference that resolves to a Boolean.
    val fillMaxWidth = when (fillMaxWidthRaw) {
        is String -> {
            if (fillMaxWidthRaw.startsWith("{") && fillMaxWidthRaw.endsWith("}")) {
                val varKey = fillMaxWidthRaw.substring(1, fillMaxWidthRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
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
        GradientResolver.resolveGradient(rawFillMaxWidth, gradientMap, "fillMaxWidth".startsWith("gradient"))
    }

    val fillMaxHeightRaw = runCatching { gradientMap.get("fillMaxHeight") }
        .onFailure { println("Error: ${it.message} - fillMaxHeight") }
        .getOrNull()

    val fillMaxHeight = when (fillMaxHeightRaw) {
        is String -> {
            if (fillMaxHeightRaw.startsWith("{") && fillMaxHeightRaw.endsWith("}")) {
                val varKey = fillMaxHeightRaw.substring(1, fillMaxHeightRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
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
        GradientResolver.resolveGradient(rawFillMaxHeight, gradientMap, "fillMaxHeight".startsWith("gradient"))
    }

    val fillMaxSizeRaw = runCatching { gradientMap.get("fillMaxSize") }
        .onFailure { println("Error: ${it.message} - fillMaxSize") }
        .getOrNull()

    val fillMaxSize = when (fillMaxSizeRaw) {
        is String -> {
            if (fillMaxSizeRaw.startsWith("{") && fillMaxSizeRaw.endsWith("}")) {
                val varKey = fillMaxSizeRaw.substring(1, fillMaxSizeRaw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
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
        GradientResolver.resolveGradient(rawFillMaxSize, gradientMap, "fillMaxSize".startsWith("gradient"))
    }

    // Padding must be a map, given directly or through a reference. A bare number here is dropped.
    val padding = runCatching { gradientMap.get("padding") }
        .onFailure { println("Error: ${it.message} - padding") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in padding
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { rawPadding ->
            GradientResolver.resolveGradient(rawPadding, gradientMap, "padding".startsWith("gradient"))
        }

    // Percent padding is the only setting that uses the screen dimensions, which are passed
    // through at the end.
    val percentPadding = runCatching { gradientMap.get("percentPadding") }
        .onFailure { println("Error: ${it.message} - percentPadding") }
        .getOrNull()
        .let { raw ->
            // Check for {varName} pattern in percentPadding
            if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
                val varKey = raw.substring(1, raw.lastIndex)
                val resolved = if (varKey.contains("#")) {
                    GradientResolver.resolveVariable(gradientMap["variables"] as Map<String, Any?>, varKey)
                } else {
                    VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), varKey)
                }
                resolved as? Map<String, Any?>
            } else {
                raw as? Map<String, Any?>
            }
        }?.let { rawPercentPadding ->
            GradientResolver.resolveGradient(rawPercentPadding, gradientMap, "percentPadding".startsWith("gradient"))
        }

    // Order matters in Compose: the outer modifier fixes the constraints for the inner ones. If
    // both size and width are given, size comes first and wins, so size 40 with width 80 still
    // measures 40 dp wide. Padding comes last, so it is taken from inside the measured box instead
    // of adding to it.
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
 * Sets both width and height to the same dp value.
 */
fun Modifier.applySize(size: Int): Modifier {
    return size(size.dp)
}

/**
 * A false flag returns the receiver unchanged rather than undoing an earlier fill.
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

fun Modifier.applyPadding(map: Map<String, Any?>): Modifier {
    return applyPadding2(map)
}

/**
 * The screen width and height are passed in that order, but applyPaddingMap takes the map first.
 */
fun Modifier.applyPercentPadding(screenWidthDp: Int, screenHeightDp: Int, map: Map<String, Any?>): Modifier {
    return applyPaddingMap(map, screenWidthDp, screenHeightDp)
}
