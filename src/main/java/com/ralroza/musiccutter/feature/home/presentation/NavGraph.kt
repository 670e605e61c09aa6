/*
 * Hosts the app's navigation with Routes.Home as the only destination, which renders HomeRoute.
 * The controller, a single snackbar host and a nav action handler are remembered once and handed
 * to that route. HomeRoute sends its actions to that handler, which is built from the controller
 * and the outer bubbleUp. The helpers at the end build horizontal slide transitions that enter
 * from and exit to the right edge.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.compose.action.rememberDefaultNavActionHandler

@Composable
fun AppNavGraph(
    relaunched: Boolean,
    bubbleUp: (Action) -> Unit,
) {
    val navController = rememberNavController()
    // remember keeps the same SnackbarHostState across recompositions, so the route always shows
    // messages on one host.
    val snackbarHostState = remember { SnackbarHostState() }
    // HomeRoute's actions go to this handler rather than straight to bubbleUp.
    val onNavAction = rememberDefaultNavActionHandler(
        navController = navController,
        bubbleUp = bubbleUp,
    )
    val (enterTransition, exitTransition) = rememberHorizontalScreenTransitions()

    NavHost(
        navController = navController,
        startDestination = Routes.Home,
    ) {
        // Routes.Home is both the start destination and this entry's route type, so the two must
        // match or the host has no start screen.
        composable<Routes.Home> { backStackEntry ->
            HomeRoute(
                relaunched = relaunched,
                backStackEntry = backStackEntry,
                snackBarHostState = snackbarHostState,
                bubbleUp = onNavAction
            )
        }
    }
}

/**
 * remember has no keys, so both lambdas are built on first composition and a later durationMillis
 * value is ignored.
 */
@Composable
private fun rememberHorizontalScreenTransitions(
    durationMillis: Int = 600
): Pair<AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition, AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition> =
    remember {
        val enter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
            horizontalEnterTransition(
                durationMillis
            )
        }
        val exit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
            horizontalExitTransition(
                durationMillis
            )
        }
        enter to exit
    }

/**
 * The initial offset equals the full width, so on a 1080-px-wide container the screen starts at
 * x=1080 and slides to 0 over the given duration.
 */
private fun AnimatedContentTransitionScope<*>.horizontalEnterTransition(duration: Int) =
    slideInHorizontally(animationSpec = tween(duration)) { fullWidth -> fullWidth }

/**
 * The target offset is the full width, so the screen slides out to the right, the way the enter
 * transition came in.
 */
private fun AnimatedContentTransitionScope<*>.horizontalExitTransition(duration: Int) =
    slideOutHorizontally(animationSpec = tween(duration)) { fullWidth -> fullWidth }
