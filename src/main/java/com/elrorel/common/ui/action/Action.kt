/*
 * Types for one-way messages from a view model to its screen. An ActionProvider forwards handle()
 * to its Actioner, whose unlimited channel holds actions until the screen collects actions.
 */
package com.elrorel.common.ui.action

import com.elrorel.core.android.model.StrOrRes
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Something a view model asks its screen, or a screen its host, to do.
 */
interface Action

/**
 * Shown by the screen itself, such as a snackbar.
 */
interface DisplayAction : Action {
    data class Snack(
        val message: StrOrRes,
        val actionLabel: StrOrRes? = null,
        val withDismissAction: Boolean = false,
        val duration: SnackDuration = SnackDuration.SHORT,
        val extra: Any? = null,
        val dismissCurrent: Boolean = false,
        val ignoreIfSame: Boolean = true,
    ) : DisplayAction
}

enum class SnackDuration { SHORT, LONG, INDEFINITE }

/**
 * Leads to another screen, or away from this one.
 */
interface NavigateAction : Action

/**
 * Leaves the current screen; a handled one only tells the host that the back press was consumed.
 */
data class NavigateBack(private val handled: Boolean = false) : NavigateAction {
    fun isHandled(): Boolean = handled
}

interface CloseAction : Action {
    val keepOpen: Boolean
}

/**
 * Ends a screen with a result: preAction goes first, then toResult's action.
 */
interface ResultAction : Action {
    val preAction: Action?
    val keepScreen: Boolean
    fun toResult(success: Boolean, data: Any?): Action
}

/**
 * Queues a view model's actions until its screen collects them.
 */
class Actioner @Inject constructor() {
    /**
     * UNLIMITED keeps send from suspending, so actions sent before the screen starts collecting
     * are kept, not dropped.
     */
    private val channel = Channel<Action>(Channel.UNLIMITED)

    /**
     * receiveAsFlow hands each action to only one collector, so two collectors running at once
     * would split the actions between them.
     */
    val actions: Flow<Action> = channel.receiveAsFlow()

    suspend fun send(action: Action) = channel.send(action)
}

interface ActionHandler {
    suspend fun handle(action: Action)
}

/**
 * A view model whose actions go through its Actioner to the screen's [actions].
 */
interface ActionProvider : ActionHandler {
    fun getActioner(): Actioner

    val actions: Flow<Action>
        get() = getActioner().actions

    /**
     * By default every handled action is routed into the queue, so an implementer only has to
     * supply getActioner.
     */
    override suspend fun handle(action: Action) = getActioner().send(action)
}
