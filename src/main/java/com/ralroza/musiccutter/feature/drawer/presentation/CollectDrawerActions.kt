/*
 * Runs each action from the flow through onAction in a coroutine launched in the receiving scope.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import com.elrorel.common.ui.action.Action
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal fun CoroutineScope.collectDrawerActions(
    actions: Flow<Action>,
    onAction: (Action) -> Unit
) {
    actions
        .onEach { action ->
            onAction(action)
        }
        .flowOn(EmptyCoroutineContext)
        .launchIn(this)
}
