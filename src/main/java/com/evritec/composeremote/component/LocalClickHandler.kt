/*
 * Passes a click callback keyed by string id through composition; content outside any
 * ProvideClickHandler gets the default, which only prints the id.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

// Composable lokal untuk handler klik
internal val LocalClickHandler = compositionLocalOf<(String) -> Unit> {
    defaultClickHandler()
}

// Fungsi default untuk handler klik
internal fun defaultClickHandler(): (String) -> Unit = { clickId ->
    onDefaultClick(clickId)
}

// Logika handler klik default
private fun onDefaultClick(clickId: String) {
    println("Default click handler: $clickId")
}

@Composable
fun ProvideClickHandler(
    clickHandler: (String) -> Unit,
    content: @Composable () -> Unit
) {
    // Only content inside this block sees clickHandler, and a nested provider overrides it for its
    // own content.
    CompositionLocalProvider(LocalClickHandler provides clickHandler) {
        content()
    }
}
