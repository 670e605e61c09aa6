/*
 * Renders a server-described button as a clickable box that composes its child components centred
 * inside it.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A clickable box around its children; a click hands the component's "clickId" to the enclosing
 * [ProvideClickHandler].
 */
@Composable
fun Button(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    val clickHandler = LocalClickHandler.current
    // A missing or non-string clickId sends the empty string to the handler.
    val clickId = componentMap.readProperty("clickId") as? String ?: ""
    val children = componentMap.readProperty("children") as? List<Map<String, Any?>> ?: emptyList()
    // clickable comes before the map's modifiers, so the click area wraps whatever those modifiers
    // add.
    Box(
        modifier = modifier.clickable { clickHandler(clickId) }.map(componentMap),
        contentAlignment = Alignment.Center
    ) {
        children.forEach { DynamicComponent(it) }
    }
}
