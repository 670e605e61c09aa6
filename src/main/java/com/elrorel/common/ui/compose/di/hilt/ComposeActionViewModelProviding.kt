/*
 * Collects a flow in the receiver scope, handing each element to a callback as an Action.
 */
package com.elrorel.common.ui.compose.di.hilt

import com.elrorel.common.ui.action.Action
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

fun CoroutineScope.hiltActionOnEach(upstream: Flow<Any>, action: (Action) -> Unit) {
    // A non-Action element throws ClassCastException, which ends the launched collection.
    upstream.onEach { action(it as Action) }.flowOn(EmptyCoroutineContext).launchIn(this)
}
