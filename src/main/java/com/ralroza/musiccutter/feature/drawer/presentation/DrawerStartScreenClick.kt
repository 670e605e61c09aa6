/*
 * A no-argument click callback for a drawer item that shows the start screen through
 * PremiumHelperWrapper, then closes the drawer.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerStartScreenClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {

    override fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        // The start screen is requested only when an activity is present; the drawer closes in
        // either case.
        activity?.also {
            PremiumHelperWrapper.showStartScreen(it)
        }
        scope.launch { drawerState.close() }
    }
}
