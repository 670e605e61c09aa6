/*
 * Provides a variables map to a composable subtree through VariablesLocal, nested under the single
 * key "variables".
 */
package app.compose.variables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

object LayoutVariables {
    var variables: Map<String, Any> = mapOf()

    @Composable
    fun setVariables(
        newVariables: Map<String, Any>,
        content: @Composable () -> Unit,
    ) {
        // Descendants see only this new map; an outer provided value is replaced, not merged.
        CompositionLocalProvider(
            VariablesLocal.variablesLocal provides mapOf("variables" to newVariables),
            content
        )
    }
}
