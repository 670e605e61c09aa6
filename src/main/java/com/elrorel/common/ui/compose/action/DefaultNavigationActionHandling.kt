/*
 * Handles actions inside a navigation graph. A ResultAction reports success and then pops the
 * NavController back stack, and every other action goes to bubbleUp, which throws by default. When
 * nothing can be popped, it falls back to the activity's back press.
 */
package com.elrorel.common.ui.compose.action

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import ads.premium.AdDisplayHelper
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.action.ResultAction
import navigation.NavDetailsResolver

@Composable
fun rememberDefaultNavActionHandler(
    navController: NavController,
    detailsResolver: NavDetailsResolver = rememberDefaultNavDetailsResolver(),
    bubbleUp: (Action) -> Unit = rememberThrowingActionNoHandler(),
) = remember {
    { action: Action ->
        handleNavAction(
            navController = navController,
            bubbleUp = bubbleUp,
            detailsResolver = detailsResolver,
            action = action,
        )
    }
}

fun handleNavAction(
    navController: NavController,
    bubbleUp: (Action) -> Unit,
    detailsResolver: NavDetailsResolver,
    action: Action
) {
    when (action) {
        is ResultAction -> {
            action.preAction?.let { bubbleUp(it) }
            bubbleUp(action.toResult(success = true, data = null))
            if (!action.keepScreen) {
                val activity = navController.context.findComponentActivity()
                // If the pop fails, back is pressed on the activity. If it succeeds, an ad may be
                // shown. With no activity, only the pop happens.
                val didGoBack = navController.popBackStack()
                if (!didGoBack && activity != null) {
                    activity.onBackPressedDispatcher.onBackPressed()
                } else if (activity != null) {
                    AdDisplayHelper.showAd(activity)
                }
            }
        }

        else -> {
            bubbleUp(action)
        }
    }
}

@Composable
fun rememberDefaultNavDetailsResolver(
    key: Any? = null
) = remember(key) {
    NavDetailsResolver.create()
}
