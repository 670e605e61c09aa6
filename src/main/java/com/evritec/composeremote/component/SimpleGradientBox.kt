/*
 * Renders an empty box whose background is a gradient described by a loosely typed property map.
 * SimpleGradientBox reads each setting through readProperty. It fetches the raw entry, swaps in a
 * variable when the value is a "{...}" reference, converts numbers to the requested type and falls
 * back to a default. It then hands the result to VariableResolver.resolveValue. The "type" entry
 * picks the Compose brush, and any unknown type draws a vertical gradient over the brush's default
 * span.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import app.compose.variables.VariablesLocal

@Composable
fun SimpleGradientBox(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    // Colors that parseColor cannot read are dropped; a missing list, or one with fewer than the
    // two colors a gradient needs, gives transparent-to-white.
    val colors = componentMap.readProperty<List<String>>("colors", null)
        ?.takeIf { list -> list.mapNotNull { parseColor(it) }.size >= 2 }
    val type = componentMap.readProperty("type", "Vertical") as String
    // Offsets are in pixels; with the defaults a Linear brush runs from (0, 0) to (0, infinity),
    // which Compose stretches to the box's full height.
    val startX = componentMap.readProperty("startX", 0f) as Float
    val startY = componentMap.readProperty("startY", 0f) as Float
    val endX = componentMap.readProperty("endX", 0f) as Float
    // An infinite endY reaches the bottom edge of the drawn area, so the default Vertical brush
    // spans the whole height.
    val endY = componentMap.readProperty("endY", Float.POSITIVE_INFINITY) as Float
    // Without a center the Offset is unspecified (NaN), which Compose draws at the box's center.
    val centerX = componentMap.readProperty("centerX", Float.NaN) as Float
    val centerY = componentMap.readProperty("centerY", Float.NaN) as Float
    val radius = componentMap.readProperty("radius", 100f) as Float

    // The modifier passed in is first extended by map with the component map, and the background
    // is added after that.
    Box(
        modifier = modifier
            .map(componentMap)
            .background(
                brush = when (type) {
                    "Linear" -> Brush.linearGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White),
                        start = Offset(startX, startY),
                        end = Offset(endX, endY)
                    )
                    "Vertical" -> Brush.verticalGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White),
                        startY = startY,
                        endY = endY
                    )
                    "Radial" -> Brush.radialGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White),
                        center = Offset(centerX, centerY),
                        radius = radius
                    )
                    "Horizontal" -> Brush.horizontalGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White),
                        startX = startX,
                        endX = endX
                    )
                    "Sweep" -> Brush.sweepGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White),
                        center = Offset(centerX, centerY)
                    )
                    else -> Brush.verticalGradient(
                        colors = colors?.mapNotNull { parseColor(it) } ?: listOf(Color.Transparent, Color.White)
                    )
                }
            )
    )
}

/**
 * Reads [key] from the component map, resolving "{...}" variable references,
 * converting numbers to the requested type and falling back to [default].
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> Map<String, Any?>.readProperty(key: String, default: T?): T? {
    // A failing lookup is printed with its key and then treated like a missing entry.
    val result = runCatching { this[key] }
    result.exceptionOrNull()?.let {
        println("Error: ${it.message} - $key")
    }
    var raw = result.getOrNull()
    // A key that is present with a null value skips this step, but that null fails the conversion
    // below and still ends at the default.
    if (raw == null && !containsKey(key)) {
        raw = default
    }

    // "{#name}" resolves through VariableResolver.resolveVariable; "{name}" goes through
    // VariablesLocal.getVariable. Both use an empty map when "variables" is absent.
    val source = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        // Drops the outer braces, so "{#size}" becomes "#size" and "{size}" becomes "size".
        val variableKey = raw.substring(1, raw.lastIndex)
        if (variableKey.startsWith("#")) {
            VariableResolver.resolveVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), variableKey)
        } else {
            VariablesLocal.getVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), variableKey)
        }
    } else raw

    // T is reified, so the requested type is known at run time. For example, an Int 5 read as
    // Float becomes 5f, while a String "5" read as Float fails the safe cast and yields the
    // default.
    val value = when (T::class) {
        Float::class -> if (source is Number) source.toFloat() as T else source as? T
        Double::class -> if (source is Number) source.toDouble() as T else source as? T
        Int::class -> if (source is Number) source.toInt() as T else source as? T
        Long::class -> if (source is Number) source.toLong() as T else source as? T
        else -> source as? T
    } ?: default

    // The default also goes through VariableResolver.resolveValue, which receives the whole map
    // and a flag that is true only for keys beginning with "gradient".
    return value?.let { VariableResolver.resolveValue(it, this, key.startsWith("gradient")) } as T?
}
