/*
 * Renders a server-described column and defines readProperty, the property reader that the other
 * components share. Column reads its children, arrangement and alignment through readProperty and
 * adds scrolling from the map. It also provides its ColumnScope so that children can take weights.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

/**
 * The vertical counterpart of [Row]: children, verticalArrangement (Top, Center, Bottom,
 * SpaceAround, SpaceBetween, SpaceEvenly) and horizontalAlignment (Start, CenterHorizontally, End).
 */
@Composable
fun Column(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    val children = componentMap.readProperty("children") as? List<Map<String, Any?>> ?: emptyList()
    // "Top" and any unknown name both give Arrangement.Top.
    val verticalArrangement = when (componentMap.readProperty("verticalArrangement")) {
        "Center" -> Arrangement.Center
        "Bottom" -> Arrangement.Bottom
        "SpaceAround" -> Arrangement.SpaceAround
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Top
    }
    val horizontalAlignment = when (componentMap.readProperty("horizontalAlignment")) {
        "CenterHorizontally" -> Alignment.CenterHorizontally
        "End" -> Alignment.End
        else -> Alignment.Start
    }
    // Both states are kept whether or not the map turns scrolling on, so scroll positions survive
    // recomposition.
    val horizontalScrollState = rememberScrollState()
    val verticalScrollState = rememberScrollState()
    Column(
        modifier = modifier.map(componentMap)
            .applyScrollModifiers(componentMap, { horizontalScrollState }, { verticalScrollState }),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment
    ) {
        // Children read this ColumnScope for their "weight".
        CompositionLocalProvider(LocalLayoutScope provides this) {
            children.forEach { DynamicComponent(it) }
        }
    }
}

/**
 * Reads [key], looking a "{name}" value up in the map's "variables" as the other components do.
 */
internal fun Map<String, Any?>.readProperty(key: String): Any? {
    val raw = this[key]
    // Only a whole value wrapped in braces counts as a reference, so "a{b}" and "{a}b" pass
    // through as text.
    val value = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val name = raw.substring(1, raw.lastIndex)
        // Either lookup reads this map's own "variables" entry, or an empty map when that entry is
        // missing or not a map.
        if (name.contains("#")) VariableResolver.resolveVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        else VariablesLocal.getVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
    } else raw
    // Literal and looked-up values both go through resolveValue. The flag is true only for keys
    // that start with "gradient".
    return VariableResolver.resolveValue(value, this, key.startsWith("gradient"))
}
