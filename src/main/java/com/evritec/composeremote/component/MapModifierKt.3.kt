package com.evritec.composeremote.component

import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import variables.getValueByPath

private val objectLocal = compositionLocalOf<Any?> { createDefaultObject() }
private val LocalBooleanFlag = compositionLocalOf<Boolean?> { createDefaultBoolean() }

val LocalObject get() = objectLocal
val LocalDarkTheme get() = LocalBooleanFlag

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
    var tempMap = map

    // A nested "modifier" map, when present, takes the place of the given map
    val modifierValue = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
    val modifierMap =
        if (modifierValue is String && modifierValue.startsWith("{") && modifierValue.endsWith("}")) {
            // Dropping the first and last characters strips the braces, so "{insetsCfg}" looks up
            // "insetsCfg".
            val name = modifierValue.substring(1, modifierValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                findVariable(map["variables"] as Map<String, Any?>, name)
            } else {
                // Without a "variables" map the lookup runs against an empty map.
                getValueByPath(map["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? Map<String, Any?>
        } else {
            modifierValue as? Map<String, Any?>
        }
    // References inside the nested map are resolved against the outer map.
    val resolvedModifierMap = modifierMap?.let { resolveValue(it, map, false) as Map<String, Any?>? }
    if (resolvedModifierMap != null) {
        // From here on, "insets" and "variables" are read only from the nested map, so the outer
        // map's "variables" are no longer consulted.
        tempMap = resolvedModifierMap
    }

    // Read the insets configuration
    val insetsValue = runCatching { tempMap["insets"] }
        .onFailure { println("Error: ${it.message} - insets") }
        .getOrNull()
    val insetsMapValue =
        if (insetsValue is String && insetsValue.startsWith("{") && insetsValue.endsWith("}")) {
            val name = insetsValue.substring(1, insetsValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                findVariable(tempMap["variables"] as Map<String, Any?>, name)
            } else {
                getValueByPath(tempMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? Map<String, Any?>
        } else {
            insetsValue as? Map<String, Any?>
        }
    // With no usable insets configuration the receiver is returned unchanged.
    val insetsConfig = insetsMapValue?.let { resolveValue(it, tempMap, false) as Map<String, Any?>? }
        ?: return this

    // Read the insets types to apply
    val typesValue = runCatching { insetsConfig["types"] }
        .onFailure { println("Error: ${it.message} - types") }
        .getOrNull()
    val typesListValue =
        if (typesValue is String && typesValue.startsWith("{") && typesValue.endsWith("}")) {
            val name = typesValue.substring(1, typesValue.lastIndex)
            val variableValue = if (name.contains("#")) {
                findVariable(insetsConfig["variables"] as Map<String, Any?>, name)
            } else {
                getValueByPath(insetsConfig["variables"] as? Map<String, Any?> ?: emptyMap(), name)
            }
            variableValue as? List<String>
        } else {
            typesValue as? List<String>
        }
    // A missing or empty "types" list also leaves the receiver unchanged.
    val typesList = typesListValue?.let { resolveValue(it, insetsConfig, false) as List<String>? }
        ?.takeIf { it.isNotEmpty() }
        ?: return this

    var modifier = this
    // Each type adds its own padding and the paddings stack, so ["statusBars", "systemBars"] pads
    // the top by the status bar height twice.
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
        // Unrecognised type names are skipped without error.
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
    // A null flag counts as light theme.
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
    val modifier = this

    // Get screen dimensions
    val windowSize = LocalWindowInfo.current.containerSize
    val density = LocalDensity.current
    // Converts pixels to dp, e.g. 1080 px at density 2.75 is about 392.7 dp, which toInt below
    // truncates to 392.
    val screenWidth = with(density) { windowSize.width.toDp() }
    val screenHeight = with(density) { windowSize.height.toDp() }
    // Insets are chained last, so every modifier earlier in the chain wraps the inset padding and
    // only the content is pushed inward.
    return modifier
        .buildModifier(map, screenWidth.value.toInt(), screenHeight.value.toInt())
        .weightMap(map)
        .backgroundMap(map, isDarkTheme)
        .insetsMap(map)
}
