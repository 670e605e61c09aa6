package com.evritec.composeremote.component

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import app.ui.color.ColorParser
import app.compose.variables.VariablesLocal

/*
 * Builds a ComposeTextStyle from a map of style values.
 */
fun parseTextStyle(textStyleMap: Map<String, Any>, isDarkTheme: Boolean): ComposeTextStyle {
    // On a lookup failure this logs the key and returns null, so one bad entry leaves only its own
    // field unset.
    fun getValue(key: String): Any? {
        return try {
            textStyleMap[key]
        } catch (t: Throwable) {
            println("Error: ${t.message} - $key")
            null
        }
    }

    // A value written as "{id}" is looked up in the "variables" map
    @Suppress("UNCHECKED_CAST")
    fun getVariable(rawValue: Any?): Any? {
        // Only a string wrapped in braces is a reference: "{primary}" looks up id "primary". Any
        // other value passes through unchanged.
        val value = if (rawValue is String && rawValue.startsWith("{") && rawValue.endsWith("}")) {
            val id = rawValue.substring(1, rawValue.length - 1)
            if (id.contains("#")) {
                // This path casts "variables" without a fallback, so a "#" id needs a "variables"
                // map present; a missing one throws here.
                resolveNestedVariable(textStyleMap["variables"] as Map<String, Any?>, id)
            } else {
                VariablesLocal.getVariable(
                    textStyleMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                    id
                )
            }
        } else rawValue
        return value
    }

    fun getStringValue(key: String): String? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        val strValue = variableValue as? String
        // No key read in this function starts with "gradient", so this flag is false for every
        // field here.
        val dynamic = strValue?.let { resolveStyleValue(it, textStyleMap, key.startsWith("gradient")) }
        return dynamic
    }

    fun getFloatValue(key: String): Float? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        // Any Number type, such as Int or Double, is accepted. A non-numeric value gives null,
        // leaving the field unset.
        val floatValue = (variableValue as? Number)?.toFloat()
        val dynamic = floatValue?.let { resolveStyleValue(it, textStyleMap, key.startsWith("gradient")) }
        return dynamic
    }

    @Suppress("UNCHECKED_CAST")
    fun getMapValue(key: String): Map<String, Any?>? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        val mapValue = variableValue as? Map<String, Any?>
        val dynamic = mapValue?.let { resolveStyleValue(it, textStyleMap, key.startsWith("gradient")) }
        return dynamic
    }

    val colorStr = getStringValue("color")
    val fontSize = getFloatValue("fontSize")
    val fontWeightStr = getStringValue("fontWeight")
    val fontStyleStr = getStringValue("fontStyle")
    val fontSynthesisStr = getStringValue("fontSynthesis")
    val letterSpacing = getFloatValue("letterSpacing")
    val baselineShiftMultiplier = getFloatValue("baselineShift")
    val backgroundColorStr = getStringValue("background")
    val textDecorationStr = getStringValue("textDecoration")
    val shadowMap = getMapValue("shadow")
    val textAlignStr = getStringValue("textAlign")
    val textDirectionStr = getStringValue("textDirection")
    val lineHeightFontsize = getFloatValue("lineHeight")
    val fontFamilyStr = getStringValue("fontFamily")

    // Enum strings match case-sensitively; "weight" or an unknown name yields null rather than a
    // default.
    return ComposeTextStyle(
        color = colorStr?.let { ColorParser.parseColor(it, isDarkTheme) },
        fontSize = fontSize?.sp,
        fontWeight = parseFontWeight(fontWeightStr),
        fontStyle = parseFontStyle(fontStyleStr),
        fontSynthesis = when (fontSynthesisStr) {
            "Weight" -> FontSynthesis.Weight
            "All" -> FontSynthesis.All
            "None" -> FontSynthesis.None
            "Style" -> FontSynthesis.Style
            else -> null
        },
        letterSpacing = letterSpacing?.sp,
        baselineShift = baselineShiftMultiplier?.let { BaselineShift(it) },
        background = backgroundColorStr?.let { ColorParser.parseColor(it, isDarkTheme) },
        textDecoration = parseTextDecoration(textDecorationStr),
        shadow = shadowMap?.let { shadowMapValue ->
            val shadowColorStr = shadowMapValue["color"]?.toString()
            // Reading through toString accepts both numbers and numeric strings; a missing or
            // unparseable entry becomes 0f.
            val offsetX = shadowMapValue["offsetX"]?.toString()?.toFloatOrNull() ?: 0f
            val offsetY = shadowMapValue["offsetY"]?.toString()?.toFloatOrNull() ?: 0f
            val blurRadius = shadowMapValue["blurRadius"]?.toString()?.toFloatOrNull() ?: 0f

            // A shadow without a color is dropped entirely, even when offsets or blur are given.
            if (shadowColorStr != null) {
                Shadow(
                    color = ColorParser.parseColor(shadowColorStr, isDarkTheme),
                    offset = Offset(
                        offsetX,
                        offsetY
                    ),
                    blurRadius = blurRadius
                )
            } else null
        },
        textAlign = parseTextAlign(textAlignStr),
        textDirection = when (textDirectionStr) {
            "Ltr" -> TextDirection.Ltr
            "Rtl" -> TextDirection.Rtl
            else -> null
        },
        lineHeight = lineHeightFontsize?.sp,
        fontFamily = fontFamilyStr
    )
}
