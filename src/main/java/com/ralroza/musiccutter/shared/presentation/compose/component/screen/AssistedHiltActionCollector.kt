/*
 * Runs each action from a flow through a callback for as long as the receiving coroutine scope
 * stays active.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.screen

import com.elrorel.common.ui.action.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.EmptyCoroutineContext

internal fun CoroutineScope.collectActions(
    flow: Flow<Action>,
    onAction: (Action) -> Unit,
) {
    flow
        .onEach { action ->
            onAction(action)
        }
        .flowOn(EmptyCoroutineContext)
        .launchIn(this)
}
