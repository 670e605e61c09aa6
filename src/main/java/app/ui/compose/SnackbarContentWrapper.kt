/*
 * Renders its composable content only when a SnackbarHostState was supplied; the state itself is
 * never passed to the content.
 */
package app.ui.compose

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

class SnackbarContentWrapper(
    private val snackbarHostState: SnackbarHostState?,
    private val content: @Composable () -> Unit
) {
    
    @Composable
    fun render() {
        if (snackbarHostState != null) {
            content()
        }
    }
}
