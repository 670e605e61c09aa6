/*
 * Builds the top-level action handler for a screen, which tries three stages in turn: snackbar
 * display, then activity handling, then a fallback that by default throws.
 * rememberDefaultActionHandler passes activityHandler as the bubbleUp of the display handler, so
 * any non-snack action reaches handleWithActivity next. handleWithActivity finishes a ResultAction
 * by reporting success and pressing back, and passes everything else to its own bubbleUp.
 * findComponentActivity supplies the activity by unwrapping the composition's Context.
 */
package com.elrorel.common.ui.compose.action

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.action.ResultAction

@Composable
fun rememberDefaultActionHandler(
    snackBarHostState: SnackbarHostState,
    bubbleUp: (Action) -> Unit = rememberThrowingActionNoHandler(),
    activityHandler: (Action) -> Unit = run {
        // The activity is looked up on each composition, but the keyless remember keeps the first
        // activity and bubbleUp it captured.
        val activity = LocalContext.current.findComponentActivity()
        remember {
            {
                handleWithActivity(
                    activity = activity,
                    bubbleUp = bubbleUp,
                    action = it,
                )
            }
        }
    },
) = rememberDefaultDisplayActionHandler(snackBarHostState, activityHandler).let { handler ->
    remember(null) {
        { action: Action -> handler(action) }
    }
}

fun handleWithActivity(
    activity: ComponentActivity?,
    bubbleUp: (Action) -> Unit,
    action: Action
) {
    // Without an activity a ResultAction is dropped, not bubbled up; other actions still are.
    if (activity == null && action is ResultAction) return
    when (action) {
        is ResultAction -> {
            // Order matters: the preAction goes first, then a success result with null data, and
            // only then may the screen close.
            action.preAction?.let { bubbleUp(it) }
            bubbleUp(action.toResult(success = true, data = null))
            // The keepScreen flag lets a result be reported while the screen stays open.
            if (!action.keepScreen) activity?.onBackPressedDispatcher?.onBackPressed()
        }

        else -> {
            bubbleUp(action)
        }
    }
}

@Composable
fun rememberThrowingActionNoHandler() = run {
    remember {
        { it: Action -> throwUnhandled(it) }
    }
}

/** Throws unhandled exception from failed action propagation. */
fun throwUnhandled(action: Action): Nothing {
    // The message embeds the action's toString, so the unhandled action shows up in the crash.
    throw IllegalStateException("Unhandled action: $action")
}

/**
 * Follows baseContext links until a ComponentActivity is found; tailrec turns the recursion into a
 * loop. An Application context reaches a non-wrapper base and returns null after a wtf log.
 */
internal tailrec fun Context.findComponentActivity(): ComponentActivity? {
    return when (this) {
        is ComponentActivity -> this
        is ContextWrapper -> baseContext.findComponentActivity()
        else -> {
            Log.wtf(
                "Context.asActivity",
                "Expected ${ComponentActivity::class.java.name} but instead found: " + this
            )
            return null
        }
    }
}
