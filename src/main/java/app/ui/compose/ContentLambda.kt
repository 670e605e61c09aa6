/*
 * Holds a composable lambda and its ViewModel, invoking the lambda with that ViewModel when
 * rendered.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel

class ContentLambda(
    private val content: @Composable (viewModel: ViewModel) -> Unit,
    private val viewModel: ViewModel
) {
    
    @Composable
    fun render() {
        content(viewModel)
    }
}
