/*
 * Serves as a DisposableEffect body that does nothing on entry and only returns a disposable
 * holding the view model and list state. Its dispose reads the first visible item index and that
 * item's pixel offset at that moment and sends them as HomeEvent.Stopped, so the values reflect
 * the position at disposal, not at entry.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel

internal class ScrollPositionEffect(
    private val viewModel: HomeViewModel,
    private val listState: LazyListState
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        ScrollPositionDisposable(viewModel, listState)

    class ScrollPositionDisposable(
        private val viewModel: HomeViewModel,
        private val listState: LazyListState
    ) : DisposableEffectResult {
        // Reports the list's scroll position when the effect leaves composition.
        override fun dispose() {
            viewModel.onEvent(
                HomeEvent.Stopped(
                    listState.firstVisibleItemIndex,
                    listState.firstVisibleItemScrollOffset
                )
            )
        }
    }
}
