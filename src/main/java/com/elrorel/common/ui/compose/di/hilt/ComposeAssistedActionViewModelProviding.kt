/*
 * Launches collection of a flow in the receiver scope, casting each element to Action for the
 * callback.
 */
package com.elrorel.common.ui.compose.di.hilt

import com.elrorel.common.ui.action.Action
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

fun CoroutineScope.assistedHiltActionOnEach(upstream: Flow<Any>, action: (Action) -> Unit) {
    // flowOn with an empty context leaves the flow as it is, so collection runs in the scope's own
    // context.
    upstream.onEach { action(it as Action) }.flowOn(EmptyCoroutineContext).launchIn(this)
}
