/*
 * Passes every action the flow emits to onCollect, inside a coroutine launched in the receiver
 * scope.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.screen

import com.elrorel.common.ui.action.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.EmptyCoroutineContext

internal fun CoroutineScope.collectContentActions(
    flow: Flow<Action>,
    onCollect: (action: Action) -> Unit,
) {
    // flowOn with an empty context returns the flow unchanged. The Job is discarded, so only
    // cancelling the scope stops collection.
    flow.onEach { action -> onCollect(action) }.flowOn(EmptyCoroutineContext).launchIn(this)
}
