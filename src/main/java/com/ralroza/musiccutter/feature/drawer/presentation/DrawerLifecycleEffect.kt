/*
 * Supplies the body of a Compose DisposableEffect: it registers a LifecycleEventHandler on the
 * owner's lifecycle and returns a disposable that removes that same observer, so the view model
 * hears the chosen event only while the effect is active.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class DrawerLifecycleEffect(
    private val owner: LifecycleOwner,
    private val event: Lifecycle.Event,
    private val viewModel: DrawerViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override operator fun invoke(effect: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventHandler(event, viewModel)
        owner.lifecycle.also { lifecycle ->
            lifecycle.addObserver(observer)

            return LifecycleObserverDisposable(lifecycle, observer)
        }
    }
}
