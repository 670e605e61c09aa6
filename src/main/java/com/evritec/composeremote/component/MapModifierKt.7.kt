package com.evritec.composeremote.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import util.getVariableValue

/**
 * Scales a dp amount by a percentage: 16 at 50f gives 8f, and at 100f it gives the value
 * unchanged.
 */
fun scaleByPercent(value: Int, percent: Float): Float {
    return value * (percent / 100f)
}

/**
 * The horizontal amount goes to both start and end, the vertical one to top and bottom: 10 and 20
 * at 150f give 15dp on each side and 30dp above and below.
 */
fun paddingPercent(horizontal: Int, vertical: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(
        start = scaleHorizontalByPercent(horizontal, percent).dp,
        top = scaleByPercent(vertical, percent).dp,
        end = scaleHorizontalByPercent(horizontal, percent).dp,
        bottom = scaleByPercent(vertical, percent).dp
    )
}

fun paddingHorizontalPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(horizontal = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingVerticalPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(vertical = scaleByPercent(value, percent).dp)
}

fun paddingStartPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(start = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingTopPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(top = scaleByPercent(value, percent).dp)
}

fun paddingEndPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(end = scaleHorizontalByPercent(value, percent).dp)
}

fun paddingBottomPercent(value: Int, modifier: Modifier, percent: Float): Modifier {
    return modifier.padding(bottom = scaleByPercent(value, percent).dp)
}

fun scaleHorizontalByPercent(value: Int, percent: Float): Float {
    return value * (percent / 100f)
}

@Suppress("UNCHECKED_CAST")
fun Modifier.applyScrollModifiers(
    map: Map<String, Any?>,
    horizontalScrollState: () -> ScrollState,
    verticalScrollState: () -> ScrollState,
): Modifier {
    val modifierRaw = runCatching { map["modifier"] }
        .onFailure { println("Error: ${it.message} - modifier") }
        .getOrNull()
    // A string wrapped in braces is a variable reference, so "{scrollable}" looks up "scrollable";
    // any other value is used as given.
    val modifierValue = if (modifierRaw is String && modifierRaw.startsWith("{") && modifierRaw.endsWith("}")) {
        val variableName = modifierRaw.substring(1, modifierRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            // Names containing "#" need a "variables" map here, because this cast has no null
            // fallback, unlike the plain lookup below.
            resolveHashVariable(map["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariableValue(map["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        // A reference that resolves to something other than a map yields null, so the scroll flags
        // are then read from the given map.
        resolved as? Map<String, Any?>
    } else {
        modifierRaw as? Map<String, Any?>
    }
    // A nested "modifier" map, when present, is read instead of the given map for the scroll flags
    val modifierMap = modifierValue?.let { resolveValue(it, map, "modifier".startsWith("gradient")) } ?: map

    val verticalRaw = runCatching { modifierMap["verticalScroll"] }
        .onFailure { println("Error: ${it.message} - verticalScroll") }
        .getOrNull()
    val verticalValue = if (verticalRaw is String && verticalRaw.startsWith("{") && verticalRaw.endsWith("}")) {
        val variableName = verticalRaw.substring(1, verticalRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveHashVariable(modifierMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariableValue(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        // Only a Boolean result counts; anything else leaves vertical scrolling unset.
        resolved as? Boolean
    } else {
        verticalRaw as? Boolean
    }
    val verticalScroll = verticalValue?.let {
        resolveValue(it, modifierMap, "verticalScroll".startsWith("gradient"))
    }

    val horizontalRaw = runCatching { modifierMap["horizontalScroll"] }
        .onFailure { println("Error: ${it.message} - horizontalScroll") }
        .getOrNull()
    val horizontalValue = if (horizontalRaw is String && horizontalRaw.startsWith("{") && horizontalRaw.endsWith("}")) {
        val variableName = horizontalRaw.substring(1, horizontalRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveHashVariable(modifierMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariableValue(modifierMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        // Only a Boolean result counts; anything else leaves horizontal scrolling unset.
        resolved as? Boolean
    } else {
        horizontalRaw as? Boolean
    }
    val horizontalScroll = horizontalValue?.let {
        resolveValue(it, modifierMap, "horizontalScroll".startsWith("gradient"))
    }

    return applyIfNotNull(verticalScroll) {
        applyVerticalScroll(verticalScrollState, this, it)
    }.applyIfNotNull(horizontalScroll) {
        applyHorizontalScroll(horizontalScrollState, this, it)
    }
}

fun applyVerticalScroll(
    scrollState: () -> ScrollState,
    modifier: Modifier,
    enabled: Boolean
): Modifier {
    // The scroll state is only created when scrolling is enabled.
    return if (enabled) Modifier.verticalScroll(scrollState()) else modifier
}

fun applyHorizontalScroll(
    scrollState: () -> ScrollState,
    modifier: Modifier,
    enabled: Boolean
): Modifier {
    return if (enabled) Modifier.horizontalScroll(scrollState()) else modifier
}
