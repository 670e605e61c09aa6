/*
 * Launches collection of a flow in the receiver scope, passing each element uncast to a suspending
 * callback.
 */
package com.elrorel.common.ui.compose.util.flow

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

fun CoroutineScope.OnEach(upstream: Flow<Any>, action: suspend (Any) -> Unit) {
    // Collection ends when the upstream completes, the callback throws, or the receiver scope is
    // cancelled.
    upstream.onEach (action).flowOn(EmptyCoroutineContext).launchIn(this)
}
