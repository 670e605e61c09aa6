/*
 * Handles DisplayAction.Snack by showing a snackbar and hands every other action to bubbleUp.
 * rememberDefaultDisplayActionHandler captures a composition-bound coroutine scope and Context
 * once, and defaultDisplayActionHandler closes over them. show runs on that scope, so snackbars
 * are cancelled when the composition leaves.
 */
package com.elrorel.common.ui.compose.action

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.action.DisplayAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun defaultDisplayActionHandler(
    scope: CoroutineScope,
    context: Context,
    snackBarHostState: SnackbarHostState,
    bubbleUp: (Action) -> Unit,
) = { action: Action -> handleAction(context, scope, snackBarHostState, bubbleUp, action) }

fun handleAction(
    context: Context, scope: CoroutineScope, state: SnackbarHostState,
    bubbleUp: (Action) -> Unit,
    action: Action
) {
    when (action) {
        is DisplayAction.Snack -> {
            action.show(context, scope, state)
        }

        else -> {
            bubbleUp(action)
        }
    }
}

@Composable
fun rememberDefaultDisplayActionHandler(
    snackBarHostState: SnackbarHostState,
    bubbleUp: (Action) -> Unit,
) = run {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // There are no keys, so a later snackBarHostState or bubbleUp passed in is ignored.
    remember {
        defaultDisplayActionHandler(
            scope = scope,
            context = context,
            snackBarHostState = snackBarHostState,
            bubbleUp = bubbleUp
        )
    }
}

fun DisplayAction.Snack.show(
    context: Context,
    scope: CoroutineScope,
    snackBarHostState: SnackbarHostState
) {
    val visuals = CustomSnackbarVisuals.fromAction(context, this)
    // showSnackbar suspends until the snackbar is dismissed, so it must run in a coroutine rather
    // than on the caller.
    scope.launch {
        val currentData = snackBarHostState.currentSnackbarData
        // This snack's own extra is copied onto the on-screen visuals, so the same-check compares
        // only message, label, dismiss flag and duration. With nothing shown, this is null and
        // never equal.
        val currentVisuals = CustomSnackbarVisuals.fromSnackbarData(currentData, extra)
        // Dismissal happens before the same-check. If dismissCurrent and ignoreIfSame are both
        // set, an identical snack is removed and not shown again.
        if (dismissCurrent && currentData != null) {
            currentData.dismiss()
        }
        // Skip showing the same snack again when it is already on screen
        if (visuals == currentVisuals && ignoreIfSame) return@launch
        // SnackbarHostState shows one snackbar at a time, so this call waits behind any current
        // one.
        snackBarHostState.showSnackbar(visuals)
    }
}
