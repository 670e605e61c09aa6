/*
 * Shows a Material3 SnackbarHost for the given state, drawing each snackbar through a lambda that
 * receives the ViewModel and current SnackbarData; with a null state nothing renders.
 */
package app.ui.compose

import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel

class SnackbarHostScreen(
    private val snackbarHostState: SnackbarHostState?,
    private val content: @Composable (viewModel: ViewModel, snackbarData: SnackbarData) -> Unit,
    private val viewModel: ViewModel
) {
    
    @Composable
    fun render() {
        // Smart cast to non-null works because the property is a private val.
        if (snackbarHostState != null) {
            // imePadding keeps snackbars above the on-screen keyboard while it is open.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.imePadding()
            ) { snackbarData: SnackbarData ->
                content(viewModel, snackbarData)
            }
        }
    }
}
