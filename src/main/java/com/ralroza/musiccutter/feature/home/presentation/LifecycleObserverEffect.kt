/*
 * Serves as a DisposableEffect body that sends HomeEvent.Started to the home view model whenever
 * the owner's lifecycle reaches the configured event. Invoking it registers one observer and
 * returns an ObserverRemoval holding that same lifecycle and observer, so disposal unregisters
 * exactly what was added.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel

internal class LifecycleObserverEffect(
    private val owner: LifecycleOwner,
    private val event: Lifecycle.Event,
    private val viewModel: HomeViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Other events are ignored, and each repeat of the configured event sends another Started.
        val observer = LifecycleEventObserver { _, lifecycleEvent ->
            if (lifecycleEvent == event) {
                viewModel.onEvent(HomeEvent.Started)
            }
        }
        val lifecycle = owner.lifecycle
        // A newly added observer is sent the events up to the current state, so Started can fire
        // at once if that event has already passed.
        lifecycle.addObserver(observer)
        return ObserverRemoval(lifecycle, observer)
    }

    class ObserverRemoval(
        private val lifecycle: Lifecycle,
        private val observer: LifecycleEventObserver
    ) : DisposableEffectResult {
        override fun dispose() {
            lifecycle.removeObserver(observer)
        }
    }
}
