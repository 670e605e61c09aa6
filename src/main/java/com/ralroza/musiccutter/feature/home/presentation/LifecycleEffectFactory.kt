/*
 * DisposableEffect body that adds a new EventStateObserver to the owner's lifecycle and returns a
 * disposable that removes that same observer.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class LifecycleEffectFactory(
    private val owner: LifecycleOwner,
    private val event: Lifecycle.Event,
    private val state: MutableState<Boolean>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = EventStateObserver(event, state)
        val lifecycle = owner.lifecycle
        // addObserver replays events up to the lifecycle's current state, so an event already
        // passed updates the state at once.
        lifecycle.addObserver(observer)
        return LifecycleObserverDisposable(lifecycle, observer)
    }
}
