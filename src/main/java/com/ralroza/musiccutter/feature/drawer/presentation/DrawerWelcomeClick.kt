/*
 * A no-argument click callback for a drawer item that shows the welcome screen through
 * PremiumHelperWrapper, then closes the drawer.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerWelcomeClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override operator fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        activity?.also { PremiumHelperWrapper.showWelcome(it) }
        // Closing suspends, so it is launched on the given scope rather than called directly.
        scope.launch { drawerState.close() }
    }
}
