package com.evritec.composeremote.component

import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

// Builds the padding modifier from a map: each side is read, resolved from variables
// when written as "{name}", and applied using the screen size.
fun Modifier.applyPaddingMap(
    paddingMap: Map<String, Any>,
    screenWidthDp: Int,
    screenHeightDp: Int
): Modifier {
    
    fun getPadding(key: String): Float? {
        val value = runCatching {
            paddingMap[key]
        }.onFailure { println("Error: ${it.message} - $key") }.getOrNull()?.let { value ->
            if (value is String && value.startsWith("{") && value.endsWith("}")) {
                // "{spacing}" becomes "spacing".
                val variableName = value.substring(
                    1,
                    value.length - 1
                ) // Extract variable name
                 // Names containing "#" go through VariableResolver; other names are looked up
                 // with VariablesLocal, which gets an empty map when "variables" is absent or not
                 // a map.
                 if (variableName.contains("#")) VariableResolver.resolveVariable(
                    paddingMap["variables"] as Map<String, Any?>,
                    variableName
                )
                else VariablesLocal.getVariable((paddingMap["variables"] as? Map<String, Any>) ?: emptyMap(), variableName)
            } else {
                value
            }
        }
        
        // Only numeric results become padding. Strings, unresolved variables and other types yield
        // null, so that side is left out.
        return when (value) {
            is Number -> value.toFloat()
            is Float -> value
            else -> null
        }?.let { VariableResolver.resolveGradient(it, paddingMap, key.startsWith("gradient")) }
    }
    
    val all = getPadding("all")
    val horizontal = getPadding("horizontal")
    val vertical = getPadding("vertical")
    val start = getPadding("start")
    val top = getPadding("top")
    val end = getPadding("end")
    val bottom = getPadding("bottom")
    
    // Horizontal sides scale with screen width and vertical sides with screen height. Keys with a
    // null value add no padding.
    return this
        .applyIfNotNull(all) { value -> paddingPercent(screenWidthDp, screenHeightDp, this, value) }
        .applyIfNotNull(horizontal) { value -> paddingHorizontalPercent(screenWidthDp, this, value) }
        .applyIfNotNull(vertical) { value -> paddingVerticalPercent(screenHeightDp, this, value) }
        .applyIfNotNull(start) { value -> paddingStartPercent(screenWidthDp, this, value) }
        .applyIfNotNull(top) { value -> paddingTopPercent(screenHeightDp, this, value) }
        .applyIfNotNull(end) { value -> paddingEndPercent(screenWidthDp, this, value) }
        .applyIfNotNull(bottom) { value -> paddingBottomPercent(screenHeightDp, this, value) }
}
