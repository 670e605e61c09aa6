/*
 * Effect cleanup that removes the given observer from the lifecycle it was added to, ending its
 * updates when the effect leaves composition.
 */
package com.ralroza.musiccutter.feature.home.presentation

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
