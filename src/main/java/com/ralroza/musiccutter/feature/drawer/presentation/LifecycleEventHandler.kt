/*
 * Observes lifecycle events and forwards only the one it was built with to the view model as
 * DrawerEvent.Started; every other event is ignored.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleEventHandler(
    private val event: Lifecycle.Event,
    private val viewModel: DrawerViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, lifecycleEvent: Lifecycle.Event) {
        if (lifecycleEvent == event) {
            viewModel.handleEvent(DrawerEvent.Started)
        }
    }
}
