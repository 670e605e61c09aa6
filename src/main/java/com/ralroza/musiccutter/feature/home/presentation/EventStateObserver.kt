/*
 * Lifecycle observer that reacts only to the one event it was given. On that event it rereads
 * PremiumHelperWrapper.isPremium() and stores the result into the shared state through flagRaw;
 * all other events are ignored.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import app.ui.compose.flagRaw

class EventStateObserver(
    private val targetEvent: Lifecycle.Event,
    private val premiumState: MutableState<Boolean>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == targetEvent) {
            premiumState.flagRaw = PremiumHelperWrapper.isPremium()
        }
    }
}
