/*
 * A no-argument click callback for a drawer item that requests an in-app review through
 * PremiumHelperWrapper, then closes the drawer.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerInAppReviewClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {

    override operator fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        activity?.also { PremiumHelperWrapper.showInAppReview(it) }
        // DrawerState.close suspends until the drawer finishes closing, so it runs in a coroutine
        // launched on the given scope.
        scope.launch { drawerState.close() }
    }
}
