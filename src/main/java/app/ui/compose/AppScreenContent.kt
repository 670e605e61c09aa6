/*
 * Exposes a singleton composable render function that emits no UI.
 */
package app.ui.compose

import androidx.compose.runtime.Composable

object AppScreenContent {
    
    @Composable
    fun render() {
    }
}
