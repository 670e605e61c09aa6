/*
 * Shows a server-supplied layout as a paywall screen, filling in the price text and turning the
 * layout's click ids into close and call-to-action callbacks. PremiumJsonView installs a click
 * handler that forwards to handleClick, then draws the layout through renderContent, which passes
 * the price inside a "locals" variable map.
 */
package com.telriro.premiumhelper.serverdriven

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.component.ProvideClickHandler
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import app.compose.variables.VariablesLocal

@Composable
fun PremiumJsonView(
    layoutWithVariables: LayoutWithVariables,
    priceText: String,
    onCloseButtonClick: () -> Unit,
    onCtaButtonClick: (activity: Activity) -> Unit,
) {
    val activity = LocalActivity.current
    // Keyed on both callbacks and the activity, so the handler lambda is rebuilt only when one of
    // them changes.
    val onClick = remember(onCloseButtonClick, activity, onCtaButtonClick) {
        { clickId: String -> handleClick(onCloseButtonClick, activity, onCtaButtonClick, clickId) }
    }
    ProvideClickHandler(onClick) {
        renderContent(layoutWithVariables, priceText)
    }
}

private fun handleClick(
    onCloseButtonClick: () -> Unit,
    activity: Activity?,
    onCtaButtonClick: (Activity) -> Unit,
    clickId: String,
) {
    // A "button_click" is dropped when no Activity is available, and any other click id is
    // ignored.
    when (clickId) {
        "close_click" -> onCloseButtonClick()
        "button_click" -> if (activity != null) onCtaButtonClick(activity)
    }
}

@Composable
private fun renderContent(
    layoutWithVariables: LayoutWithVariables,
    priceText: String,
) {
    val localVariables = buildMap<String, Any> {
        with(VariablesLocal) { putVariable("pricing_text" to priceText) }
    }

    // Local variables are exposed to the layout under the "locals" key
    DynamicLayoutWithVariables(
        layoutWithVariables,
        mapOf("locals" to localVariables)
    )
}
