/*
 * Turns a map-described layout into Compose UI. DynamicLayoutWithVariables merges a layout's
 * variables, themes and extra values, settles the dark-theme flag, then hands the layout map to
 * DynamicComponent. DynamicComponent merges the current local variables into the map, resolves its
 * "type" entry, which may be a "{name}" variable reference, and calls the matching component
 * function.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import app.compose.variables.LayoutVariables
import app.compose.variables.VariablesLocal.variablesLocal
import app.features.FeaturesTable
import app.compose.variables.VariablesLocal

@Composable
fun DynamicComponent(map: Map<String, Any?>, modifier: Modifier = Modifier) {
    // Entries from the local variables override same-named keys of the component map.
    val combinedMap = map + variablesLocal.current

    var rawType: Any? = runCatching { combinedMap["type"] }
        .onFailure { println("Error: ${it.message} - type") }
        .getOrNull()
    if (rawType == null && !combinedMap.containsKey("type")) rawType = ""

    // "{name}" refers to a variable, anything else is used as it is
    val typeString = if (rawType is String && rawType.startsWith("{") && rawType.endsWith("}")) {
        // Strips the braces, so "{title}" gives the key "title".
        val key = rawType.substring(1, rawType.lastIndex)
        val resolved = if (key.contains("#")) {
            // Like the plain lookup below, this falls back to an empty map without "variables".
            VariableResolver.resolveVariable(combinedMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        } else {
            VariablesLocal.getVariable((combinedMap["variables"] as? Map<String, Any?>) ?: emptyMap(), key)
        }
        // A missing or non-string resolved value becomes an empty type.
        resolved as? String ?: ""
    } else {
        rawType as? String ?: ""
    }

    val type = VariableResolver.resolveValue(typeString, combinedMap, "type".startsWith("gradient")) as String

    // Types not listed here, including the empty string, render nothing.
    when (type) {
        "Column" -> Column(combinedMap, modifier)
        "Row" -> Row(combinedMap, modifier)
        "Box" -> Box(combinedMap, modifier)
        "Spacer" -> Spacer(combinedMap, modifier)
        "Text" -> Text(combinedMap, modifier)
        "Button" -> Button(combinedMap, modifier)
        "Image" -> {
            Image(combinedMap, modifier)
        }
        "GradientBox" -> SimpleGradientBox(combinedMap, modifier)
        "HorizontalPager" -> HorizontalPager(combinedMap, modifier)
        "FeaturesTable" -> FeaturesTable(combinedMap, modifier)
    }
}

@Composable
fun DynamicLayoutWithVariables(layoutWithVariables: LayoutWithVariables,
                               map: Map<String, Any> = emptyMap(),
                               modifier: Modifier = Modifier,
                               onEvent: (String) -> Unit = {}) {
    // Later maps win on duplicate keys: the map argument over themes, and themes over variables.
    val combinedVariables = layoutWithVariables.variables +
            layoutWithVariables.themes + map
    LayoutVariables.setVariables(combinedVariables) {
        val isDarkThemeOverride = LocalDarkTheme.current
        // A null from LocalDarkTheme falls back to the system dark-theme setting.
        val isDarkTheme = isDarkThemeOverride ?: isSystemInDarkTheme()

        // Providing the resolved value gives nested components a non-null flag.
        CompositionLocalProvider(LocalDarkTheme provides isDarkTheme) {
            val componentMap = layoutWithVariables.layout + variablesLocal.current
            DynamicComponent(componentMap, modifier)
        }
    }
}
