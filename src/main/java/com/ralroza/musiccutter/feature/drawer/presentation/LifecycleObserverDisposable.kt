/*
 * Undoes a lifecycle observer registration when Compose disposes the effect, removing the given
 * observer from the lifecycle it was added to.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
