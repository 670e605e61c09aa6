/*
 * Renders a swipeable horizontal pager from a props map. Each entry of the "children" list becomes
 * one page drawn by DynamicComponent, and an optional "indicator" map adds a row of dots under the
 * pager. Every prop goes through readProp, which falls back to a default, resolves "{...}"
 * references against the map's "variables" entry and coerces numbers through convertProp. A single
 * PagerState is shared by the pager and the dot row, so the dot whose index equals currentPage is
 * the selected one, and that dot animates its color and scale.
 */
package com.evritec.composeremote.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.color.ColorParser
import app.compose.variables.VariablesLocal

@Composable
fun HorizontalPager(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier
) {
    // Raw props
    val pages = readProp<List<Map<String, Any>>>(prop = componentMap, name = "children", default = emptyList()) as List<Map<String, Any>>
    val indicator = readProp<Map<String, Any?>>(componentMap, "indicator", null) as Map<String, Any?>?

    // Pager state
    val pagerState = rememberPagerState(pageCount = { pages.size })

    // Modifier
    val finalModifier = modifier.map(componentMap)

    Column(
        modifier = finalModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The named state argument matches the imported foundation pager, not this function's own
        // overload. index runs from 0 to pages.size - 1.
        HorizontalPager(state = pagerState) { index ->
            pages.get(index).let { page ->
                DynamicComponent(page)
            }
        }

        // --- Indicator ---
        indicator?.let { ind ->
            val type = readProp<String>(ind, "type", "") as String

            // Only "Dots" draws an indicator. Any other value, including the "" default used when
            // "type" is absent, draws nothing below the pager.
            when (type) {
                "Dots" -> {
                    val isDarkTheme = isDarkTheme()

                    val activeColorHex = readProp<String>(ind, "activeDotColor", null) as String?
                    val inactiveColorHex = readProp<String>(ind, "inactiveDotColor", null) as String?

                    val dotSize = readProp<Int>(ind, "dotSize", 8) as Int
                    // Values are treated as dp. convertProp truncates any Number, so a spacing of
                    // 7.9 becomes 7.
                    val spacing = readProp<Int>(ind, "spacing", 8) as Int
                    // A whole number such as 2 from the map is converted to 2.0f here, not
                    // rejected.
                    val activeDotScale = readProp<Float>(ind, "activeDotScale", 1.3f) as Float

                    // Without a hex string the dots fall back to Color.Blue when active and
                    // Color.Gray when inactive.
                    val activeColor = if (activeColorHex != null) ColorParser.resolveColor(activeColorHex, isDarkTheme) else Color.Blue
                    val inactiveColor = if (inactiveColorHex != null) ColorParser.resolveColor(inactiveColorHex, isDarkTheme) else Color.Gray

                    // The modifier is built from the indicator map rather than componentMap, so
                    // those props style only the dot row.
                    val indicatorModifier = Modifier.map(ind)

                    HorizontalPagerIndicator(
                        pagerState = pagerState,
                        pageCount = pages.size,
                        selectedColor = activeColor,
                        unselectedColor = inactiveColor,
                        spacing = spacing.dp,
                        dotSize = dotSize.dp,
                        scale = activeDotScale,
                        modifier = indicatorModifier
                    )
                }
            }
        }
    }
}

// Reads a prop, resolving "{...}" variable references and coercing numbers to the requested type
private inline fun <reified T : Any> readProp(prop: Map<String, Any?>, name: String, default: T?): Any? {
    // A throwing lookup is printed with the prop name and then treated as a null value.
    val result = runCatching { prop[name] }
    result.exceptionOrNull()?.let { println("Error: ${it.message} - $name") }
    var raw = result.getOrNull()
    // An explicit null also ends as the default, because convertProp(null) returns null and the
    // Elvis operator below supplies the default.
    if (raw == null && !prop.containsKey(name)) {
        raw = default
    }
    // A string wrapped in braces is a reference. "{a#b}" sends key "a#b" to VariableResolver,
    // while "{title}" sends "title" to VariablesLocal.
    val value: T? = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val key = raw.substring(1, raw.lastIndex)
        val resolved = if (key.contains("#")) {
            VariableResolver.resolveVariable(prop["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        } else {
            VariablesLocal.getVariable(prop["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        }
        // If the resolved value cannot be converted to T, the default is used instead.
        convertProp<T>(resolved) ?: default
    } else {
        convertProp<T>(raw) ?: default
    }
    // The converted value goes through VariableResolver.resolveValue, with the flag set only for props whose
    // name starts with "gradient".
    return value?.let { VariableResolver.resolveValue(it, prop, name.startsWith("gradient")) }
}

/**
 * Numbers are widened or narrowed to the requested type, so Double 1.5 read as Float gives 1.5f. A
 * non-number of the wrong type, such as the String "8" read as Int, gives null.
 */
private inline fun <reified T : Any> convertProp(value: Any?): T? = when (T::class) {
    Float::class -> if (value is Number) value.toFloat() as T else value as? T
    Double::class -> if (value is Number) value.toDouble() as T else value as? T
    Int::class -> if (value is Number) value.toInt() as T else value as? T
    Long::class -> if (value is Number) value.toLong() as T else value as? T
    else -> value as? T
}

// Row of dots marking the current page
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    pageCount: Int,
    selectedColor: Color,
    unselectedColor: Color,
    spacing: Dp = 8.dp,
    dotSize: Dp = 8.dp,
    scale: Float = 1f,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Every dot except the first gets a spacer before it, so 3 pages give dot, gap, dot, gap,
        // dot.
        repeat(pageCount) { index ->
            val isSelected = pagerState.currentPage == index
            if (index != 0 && index != pageCount) {
                Spacer(modifier = Modifier.size(spacing))
            }
            IndicatorDot(
                size = dotSize,
                selected = isSelected,
                selectedColor = selectedColor,
                unselectedColor = unselectedColor,
                scale = scale
            )
        }
    }
}

@Composable
fun IndicatorDot(
    size: Dp,
    selected: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    scale: Float
) {
    // Each time selection changes, the color animates between the two colors.
    val animatedColor = animateColorAsState(
        targetValue = if (selected) selectedColor else unselectedColor
    )

    // The selected dot animates up to scale, and a dot that loses selection animates back to 1f.
    val dotScale = animateValueAsState(
        targetValue = if (selected) scale else 1f,
        typeConverter = Float.VectorConverter
    )

    // Because scale is drawn as a graphics layer, an enlarged dot keeps its layout size and does
    // not push its neighbours. The background comes after scale, so the circle itself is what gets
    // scaled.
    Box(
        modifier = Modifier
            .size(size)
            .scale(dotScale.value)
            .background(
                color = animatedColor.value,
                shape = CircleShape
            )
    )
}
