package com.evritec.composeremote.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import app.ui.color.ColorParser
import kotlin.reflect.KClass
import app.compose.variables.VariablesLocal

/**
 * Builds a SpanStyle from a loosely typed style map. Each of the five keys is read the same way:
 * either a literal value or a "{name}" reference looked up among the map's "variables" entry.
 */
fun toSpanStyle(
    styleMap: Map<String, Any?>?,
    isDarkTheme: Boolean
): SpanStyle? {
    // A missing map gives null rather than an empty SpanStyle, so callers can tell "no style" from
    // "style with nothing set".
    if (styleMap == null) return null
    // A value wrapped in braces names a variable; names containing '#' are resolved locally
    val colorVal = runCatching { styleMap.get("color") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - color") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          // The braces check guarantees at least two characters, so this substring never throws.
          // For example, "{primary}" gives "primary", and "{}" gives an empty name.
          val varName = fetched.substring(1, fetched.length - 1)
          // For a name containing '#', the "variables" entry is cast without a fallback, so it
          // must be present and be a map. This cast is outside runCatching, so a failure here
          // leaves the whole function.
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            GradientResolver.resolveLocalVariable(styleMap.get("variables") as Map<String, Any?>, varName)
          } else {
            // Without '#', a missing or non-map "variables" entry becomes an empty map, and the
            // lookup proceeds with nothing to find.
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          // targetType is fixed to String, so the result is the variable's value when it is a
          // String and null for any other type.
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          // With targetType fixed to String, a literal number or other non-string under "color"
          // becomes null and leaves the color unspecified.
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> GradientResolver.resolveGradient(resolved, styleMap, "color".startsWith("gradient")) }
    // Map.get failures are printed with the key name and treated as an absent value. The same
    // applies to every key below.
    val fontSizeVal = runCatching { styleMap.get("fontSize") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontSize") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            GradientResolver.resolveLocalVariable(styleMap.get("variables") as Map<String, Any?>, varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          // fontSize targets Float, so any Number is widened or narrowed to Float. For example,
          // Int 16 gives 16f and Double 14.5 gives 14.5f, while the String "16" fails the Float
          // cast and gives null.
          val targetType: KClass<*> = Float::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat()) else varVal as? Float
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as Float) else varVal as? Float
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as Float) else varVal as? Float
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as Float) else varVal as? Float
          } else {
            varVal as? Float
          }
        } else {
          // A literal fontSize follows the same rule as a variable: numbers convert, and strings
          // become null.
          val targetType: KClass<*> = Float::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat()) else fetched as? Float
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as Float) else fetched as? Float
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as Float) else fetched as? Float
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as Float) else fetched as? Float
          } else {
            fetched as? Float
          }
        } }
        ?.let { resolved -> GradientResolver.resolveGradient(resolved, styleMap, "fontSize".startsWith("gradient")) }
    // fontWeight, fontStyle and textDecoration are all kept as strings here. Turning them into
    // Compose types is left to the parse functions further down.
    val fontWeightVal = runCatching { styleMap.get("fontWeight") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontWeight") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            GradientResolver.resolveLocalVariable(styleMap.get("variables") as Map<String, Any?>, varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> GradientResolver.resolveGradient(resolved, styleMap, "fontWeight".startsWith("gradient")) }
    val fontStyleVal = runCatching { styleMap.get("fontStyle") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontStyle") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            GradientResolver.resolveLocalVariable(styleMap.get("variables") as Map<String, Any?>, varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> GradientResolver.resolveGradient(resolved, styleMap, "fontStyle".startsWith("gradient")) }
    val textDecorationVal = runCatching { styleMap.get("textDecoration") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - textDecoration") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            GradientResolver.resolveLocalVariable(styleMap.get("variables") as Map<String, Any?>, varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> GradientResolver.resolveGradient(resolved, styleMap, "textDecoration".startsWith("gradient")) }

    // The last argument to resolveGradient above is false for every key, since none of the key
    // names starts with "gradient". Color.Unspecified lets the span take its color from the
    // surrounding text style.
    val color = if (colorVal != null) ColorParser.resolveColor(colorVal, isDarkTheme) else Color.Unspecified
    // For example, a resolved 16f becomes 16.sp. TextUnit.Unspecified keeps the inherited font
    // size instead of forcing one.
    val fontSizeValue = if (fontSizeVal != null) fontSizeVal.sp else TextUnit.Unspecified
    // These parse functions receive null whenever the key was absent, had the wrong type, or named
    // an unresolved variable.
    val fontWeight = parseFontWeight(fontWeightVal)
    val fontStyle = parseFontStyle(fontStyleVal)
    val textDecoration = parseTextDecoration(textDecorationVal)

    // Every field is always passed. An unresolved value reaches SpanStyle as Unspecified or as
    // whatever the parse function returns for null.
    return SpanStyle(
        color = color,
        fontSize = fontSizeValue,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        textDecoration = textDecoration
    )
}
