/*
 * Renders a two-column feature comparison table from a loosely typed component map. The map-based
 * FeaturesTable reads its props through a local helper that applies defaults, resolves "{name}"
 * variable references and passes each value through VariableResolver. It then builds Feature
 * entries and header and icon maps and hands them to the Dp-based overload. That overload lays
 * everything out in a ConstraintLayout: the basic header is pinned top-end, the spacer and premium
 * header chain leftward from it, and feature rows stack downward beneath the premium header. Row
 * content comes from featureChildren rendered by DynamicComponent, with the row's fields exposed
 * as "params" variables.
 */
package app.features

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evritec.composeremote.component.DynamicComponent
import com.evritec.composeremote.component.map
import com.evritec.composeremote.component.VariableResolver

import androidx.constraintlayout.compose.ConstraintLayout

import app.compose.variables.LayoutVariables
import app.compose.variables.VariablesLocal

@Composable
fun FeaturesTable(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier,
) {
    // Produces a prop value in four steps: raw lookup with default, "{name}" variable resolution,
    // type conversion via convert, and a final VariableResolver.resolveValue pass on any non-null
    // result.
    fun getPropValue(source: Map<String, Any?>, key: String, default: Any?, convert: (Any?) -> Any?): Any? {
        var value = runCatching { source[key] }
            .onFailure { println("Error: ${it.message} - $key") }
            .getOrNull()
        if (value == null && !source.containsKey(key)) {
            value = default
        }

        // "{name}" is looked up in the component's variables
        val resolvedValue =
            if (value is String && value.startsWith("{") && value.endsWith("}")) {
                // For example, "{accent}" becomes "accent".
                val variableName = value.substring(1, value.length - 1)
                // A "{name}" holding "#" is resolved by VariableResolver rather than by the plain
                // variable lookup.
                if (variableName.contains("#")) {
                    // Variables are read from source["variables"], so a per-feature lookup uses
                    // that feature entry's variables, not componentMap's. A missing or non-map
                    // entry is treated as empty.
                    VariableResolver.resolveVariable(source["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                } else {
                    VariablesLocal.getVariable(source["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
                }
            } else {
                value
            }

        // If convert rejects the value's type, the default is used. For example, getString on a
        // stored number falls back to "".
        val typedValue = convert(resolvedValue) ?: default

        // Every non-null value passes through VariableResolver, and keys beginning with "gradient"
        // are treated as gradients.
        return typedValue?.let {
            // isGradient is true for keys such as "gradientStart" or "gradient".
            VariableResolver.resolveValue(
                it,
                source,
                isGradient = key.startsWith("gradient"),
            )
        }
    }

    fun getString(key: String, source: Map<String, Any?> = componentMap): String =
        getPropValue(source, key, "") { it as? String } as String

    // Any Number is truncated by toInt, so 12.7 becomes 12.
    fun getInt(key: String, source: Map<String, Any?> = componentMap): Int =
        getPropValue(source, key, 0) { if (it is Number) it.toInt() else it as? Int } as Int

    fun getBoolean(key: String, source: Map<String, Any?> = componentMap): Boolean =
        getPropValue(source, key, false) { it as? Boolean } as Boolean

    fun getMap(key: String, source: Map<String, Any?> = componentMap): Map<String, Any?>? =
        getPropValue(source, key, null) { it as? Map<String, Any?> } as Map<String, Any?>?

    fun getList(key: String, source: Map<String, Any?> = componentMap): List<Map<String, Any>> =
        getPropValue(source, key, emptyList<Map<String, Any>>()) { it as? List<Map<String, Any>> } as List<Map<String, Any>>

    // Entries whose name is blank, or absent and thus defaulted to "", are dropped before Feature
    // objects are built.
    val features = getList("featureList").filter { feature -> getString("name", feature).isNotBlank() }.map { feature -> Feature(getString("name", feature), getBoolean("isPro", feature), getString("iconUrl", feature)) }

    // Padding props are plain ints here and become dp when passed to the layout overload.
    val paddingBetweenHeaderAndFeatures = getInt("paddingBetweenHeaderAndFeatures")
    val paddingBetweenFeatures = getInt("paddingBetweenFeatures")
    val paddingBetweenPremiumBasic = getInt("paddingBetweenPremiumBasic")
    val premiumHeaderMap = getMap("premiumHeader")
    val basicHeaderMap = getMap("basicHeader")
    val supportedIconMap = getMap("supportedIcon")
    val unSupportedIconMap = getMap("unSupportedIcon")
    val featureChildren = getList("featureChildren")

    // Delegates to the Dp-based overload. Headers, icons and rows are passed as lambdas over the
    // maps read above.
    FeaturesTable(
        featureList = FeatureList(features),
        paddingBetweenHeaderAndFeatures = paddingBetweenHeaderAndFeatures.dp,
        paddingBetweenFeatures = paddingBetweenFeatures.dp,
        paddingBetweenPremiumBasic = paddingBetweenPremiumBasic.dp,
        feature = { row -> renderFeatureRow(featureChildren, row) },
        premiumHeader = { renderPremiumHeader(premiumHeaderMap) },
        basicHeader = { renderBasicHeader(basicHeaderMap) },
        supportedIcon = { renderSupportedIcon(supportedIconMap) },
        unSupportedIcon = { renderUnsupportedIcon(unSupportedIconMap) },
        modifier = modifier.map(componentMap),
    )
}

/**
 * Lays out the header columns and one row per feature using constraints only. Positions derive
 * from the basic header, which is the only element anchored to the parent's top-end.
 */
@Composable
fun FeaturesTable(
    featureList: FeatureList,
    paddingBetweenHeaderAndFeatures: Dp,
    paddingBetweenFeatures: Dp,
    paddingBetweenPremiumBasic: Dp,
    feature: @Composable RowScope.(FeatureRow) -> Unit,
    premiumHeader: @Composable BoxScope.() -> Unit,
    basicHeader: @Composable BoxScope.() -> Unit,
    supportedIcon: @Composable BoxScope.() -> Unit,
    unSupportedIcon: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
) {
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        val (premiumHeaderRef, basicHeaderRef, spacerRef) = createRefs()

        Box(
            modifier = Modifier.constrainAs(premiumHeaderRef) {
                // The premium header shares the basic header's top and ends at the spacer. The
                // spacer's width therefore sets the gap between the two columns.
                top.linkTo(basicHeaderRef.top)
                end.linkTo(spacerRef.start)
            },
        ) {
            premiumHeader()
        }

        Spacer(
            modifier = Modifier.width(paddingBetweenPremiumBasic).constrainAs(spacerRef) {
                top.linkTo(basicHeaderRef.top)
                end.linkTo(basicHeaderRef.start)
            },
        )

        Box(
            modifier = Modifier.constrainAs(basicHeaderRef) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            },
        ) {
            basicHeader()
        }

        // rowRefs[i] is what row i sits below: the premium header for the first row, else the previous row
        val rowRefs = MutableList(featureList.features.size) { createRef() }
        // With three features, rowRefs ends as [premiumHeaderRef, row0, row1]. Slot i+1 is written
        // while handling row i, before row i+1 reads slot i.
        featureList.features.forEachIndexed { index, item ->
            val rowRef = createRef()
            if (index == 0) {
                rowRefs[index] = premiumHeaderRef
            }
            // The last row has no successor, and writing index + 1 would go past the list's end.
            if (index != featureList.features.lastIndex) {
                rowRefs[index + 1] = rowRef
            }

            Row(
                modifier = Modifier.constrainAs(rowRef) {
                    // Only the first row uses the header padding. Later rows use
                    // paddingBetweenFeatures below the previous row.
                    top.linkTo(
                        rowRefs[index].bottom,
                        margin = if (index == 0) paddingBetweenHeaderAndFeatures else paddingBetweenFeatures,
                    )
                    start.linkTo(parent.start)
                    // The row's width runs from the parent's start up to the premium column,
                    // leaving the columns for the icons.
                    end.linkTo(premiumHeaderRef.start)
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val current = featureList.features[index]
                feature(
                    FeatureRow(
                        mapOf(
                            "name" to current.name,
                            "iconUrl" to current.iconUrl,
                            "isPro" to current.isPro.toString(),
                        ),
                    ),
                )
            }

            val premiumIconRef = createRef()
            Box(
                modifier = Modifier.constrainAs(premiumIconRef) {
                    // Each icon is centred vertically on its row and horizontally under its
                    // column's header.
                    top.linkTo(rowRef.top)
                    bottom.linkTo(rowRef.bottom)
                    start.linkTo(premiumHeaderRef.start)
                    end.linkTo(premiumHeaderRef.end)
                },
            ) {
                // The premium column shows the supported icon for every feature.
                supportedIcon()
            }

            val basicIconRef = createRef()
            // Pro features are not available in the basic column
            val basicIcon = if (item.isPro) unSupportedIcon else supportedIcon
            Box(
                modifier = Modifier.constrainAs(basicIconRef) {
                    top.linkTo(rowRef.top)
                    bottom.linkTo(rowRef.bottom)
                    start.linkTo(basicHeaderRef.start)
                    end.linkTo(basicHeaderRef.end)
                },
            ) {
                basicIcon()
            }
        }
    }
}

/**
 * A missing or null header map renders nothing.
 */
@Composable
private fun renderPremiumHeader(data: Map<String, Any?>?) {
    data?.let { item -> DynamicComponent(item) }
}

@Composable
private fun renderBasicHeader(data: Map<String, Any?>?) {
    data?.let { item -> DynamicComponent(item) }
}

@Composable
private fun renderSupportedIcon(data: Map<String, Any?>?) {
    data?.let { item -> DynamicComponent(item) }
}

@Composable
private fun renderUnsupportedIcon(data: Map<String, Any?>?) {
    data?.let { item -> DynamicComponent(item) }
}

@Composable
private fun renderFeatureRow(
    children: List<Map<String, Any>>,
    data: FeatureRow,
) {
    // Each field is wrapped as {"value": ...}. For example, "name" to "Sync" becomes "name" to
    // {"value" to "Sync"}.
    val featureData = data.map.mapValues { mapOf("value" to it.value as Any) }
    children.forEach { child ->
        val currentVariables = (VariablesLocal.variablesLocal.current["variables"] as Map<String, Map<String, Any>>)
        val tempVariables = currentVariables + ("params" to featureData)
        // Each child composes inside its own variables scope, so params apply only to this row's
        // children.
        LayoutVariables.setVariables(tempVariables) { DynamicComponent(child) }
    }
}
