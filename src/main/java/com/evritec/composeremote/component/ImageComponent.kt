/*
 * Renders an image component described by a loosely typed map. Image reads its source,
 * description, scaling and optional tint through readValue, then hands them to Coil's AsyncImage.
 * readValue falls back to a default for absent keys, replaces `{name}` strings with entries from
 * the map's "variables", coerces numbers through convertTo and finally passes the value to
 * VariableResolver.resolveValue. createTintFromMap builds the colour filter, and
 * blendModeFromString turns a name into a BlendMode.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import app.ui.color.ColorParser
import com.composeunstyled.LocalContentColor
import app.compose.variables.VariablesLocal

@Composable
fun Image(
    componentMap: Map<String, Any?>, modifier: Modifier = Modifier
) {
    val src = componentMap.readValue<String>("src", null)
    val contentDesc = componentMap.readValue<String>("contentDescription", null)
    // Matching is exact and case-sensitive, so an absent key, a non-string value or a name such as
    // "crop" all end up as ContentScale.Fit.
    val contentScaleStr = componentMap.readValue("contentScale", "Fit") as String
    val contentScale = when (contentScaleStr) {
        "Crop" -> ContentScale.Crop
        "FillBounds" -> ContentScale.FillBounds
        "FillWidth" -> ContentScale.FillWidth
        "FillHeight" -> ContentScale.FillHeight
        "Inside" -> ContentScale.Inside
        "None" -> ContentScale.None
        "Fit" -> ContentScale.Fit
        else -> ContentScale.Fit
    }

    // The current theme is passed so that a tint colour string can resolve differently in dark and
    // light mode.
    val colorFilter = createTintFromMap(
        componentMap = componentMap,
        isDarkTheme()
    )

    AsyncImage(
        model = src,
        contentDescription = contentDesc,
        modifier = modifier.map(componentMap),
        contentScale = contentScale,
        colorFilter = colorFilter
    )
}

@Composable
fun createTintFromMap(
    componentMap: Map<String, Any?>,
    isDarkTheme: Boolean
): ColorFilter? {
    val tintMap = componentMap.readValue<Map<String, Any?>>("tint", null)

    // Without a "tint" entry no filter is applied, even when an ambient content colour is set.
    return if (tintMap == null) {
        null
    } else {
        val color = tintMap.readValue<String>("color", null)
        val blendModeStr = tintMap.readValue("blendMode", "SrcIn") as String
        val contentColor = LocalContentColor.current
        // An explicit colour wins over the ambient one. For example, {"blendMode":"Multiply"} with
        // no "color", under a red LocalContentColor, tints red with Multiply. If the ambient
        // colour is Unspecified, the result is null and the image is untinted.
        if (color != null) {
            ColorFilter.tint(
                color = ColorParser.resolveColor(color, isDarkTheme),
                blendMode = blendModeFromString(blendModeStr)
            )
        } else if (contentColor != Color.Unspecified) {
            ColorFilter.tint(color = contentColor, blendMode = blendModeFromString(blendModeStr))
        } else null
    }
}

/**
 * Converts a string name to a Compose BlendMode object.
 *
 * If the provided name does not match any known BlendMode, it defaults to SrcIn.
 */
fun blendModeFromString(blendModeString: String): BlendMode {
    // Only these exact spellings match. "HardLight" and "Softlight" are accepted as written, so
    // "SoftLight" falls through to SrcIn.
    return when (blendModeString) {
        "Clear" -> BlendMode.Clear
        "Src" -> BlendMode.Src
        "Dst" -> BlendMode.Dst
        "SrcOver" -> BlendMode.SrcOver
        "DstOver" -> BlendMode.DstOver
        "SrcIn" -> BlendMode.SrcIn
        "DstIn" -> BlendMode.DstIn
        "SrcOut" -> BlendMode.SrcOut
        "DstOut" -> BlendMode.DstOut
        "SrcAtop" -> BlendMode.SrcAtop
        "DstAtop" -> BlendMode.DstAtop
        "Xor" -> BlendMode.Xor
        "Plus" -> BlendMode.Plus
        "Modulate" -> BlendMode.Modulate
        "Screen" -> BlendMode.Screen
        "Overlay" -> BlendMode.Overlay
        "Darken" -> BlendMode.Darken
        "Lighten" -> BlendMode.Lighten
        "ColorDodge" -> BlendMode.ColorDodge
        "ColorBurn" -> BlendMode.ColorBurn
        "HardLight" -> BlendMode.Hardlight
        "Softlight" -> BlendMode.Softlight
        "Difference" -> BlendMode.Difference
        "Exclusion" -> BlendMode.Exclusion
        "Multiply" -> BlendMode.Multiply
        "Hue" -> BlendMode.Hue
        "Saturation" -> BlendMode.Saturation
        "Color" -> BlendMode.Color
        "Luminosity" -> BlendMode.Luminosity
        else -> BlendMode.SrcIn  // Default tint blend mode
    }
}

/**
 * Reads [key] from the map. A missing key yields [default]; a `{name}` value is looked up
 * in the map's "variables" first. The result is then passed through [resolveValue].
 */
private inline fun <reified T : Any> Map<String, Any?>.readValue(key: String, default: T?): T? {
    // A failing lookup is printed and treated like a missing value.
    val raw = runCatching {
        this[key]
    }.onFailure {
        println("Error: ${it.message} - $key")
    }.getOrNull().let {
        // The default applies here only when the key is absent. An explicit null stays null until
        // convertTo, which then also falls back to the default.
        if (it == null && !containsKey(key)) default else it
    }
    val value = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        // Strips the braces, so "{primary}" becomes the name "primary".
        val name = raw.substring(1, raw.lastIndex)
        // Names containing "#" go through VariableResolver.resolveVariable; other names are read by path from
        // "variables", and a missing "variables" map counts as empty.
        val resolved = if (name.contains("#")) {
            VariableResolver.resolveVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        } else {
            VariablesLocal.getVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        }
        // A resolved value that cannot be converted to T is replaced by the default.
        convertTo<T>(resolved) ?: default
    } else {
        convertTo<T>(raw) ?: default
    }
    // The flag is true only for keys beginning with "gradient". The resolver's result is cast to
    // T? unchecked.
    return value?.let { VariableResolver.resolveValue(it, this, key.startsWith("gradient")) } as T?
}

/**
 * Casts [value] to [T], converting any number when [T] is a numeric type.
 */
private inline fun <reified T : Any> convertTo(value: Any?): T? {
    val type = T::class
    return if (type == Float::class) {
        // Any Number is converted, so Int 3 read as Float gives 3.0f and Double 2.9 read as Int
        // gives 2. A String such as "3" is not parsed and yields null.
        if (value is Number) value.toFloat() as T else value as? T
    } else if (type == Double::class) {
        if (value is Number) value.toDouble() as T else value as? T
    } else if (type == Int::class) {
        if (value is Number) value.toInt() as T else value as? T
    } else if (type == Long::class) {
        if (value is Number) value.toLong() as T else value as? T
    } else {
        value as? T
    }
}
