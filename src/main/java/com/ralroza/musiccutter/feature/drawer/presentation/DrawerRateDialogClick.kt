/*
 * A click handler for a drawer item that can be used wherever a () -> Unit is expected. Invoking
 * it shows the rate dialog on the activity's fragment manager, then closes the drawer in the given
 * scope. The activity, scope and drawer state are fixed at construction.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerRateDialogClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {

    override operator fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        // A null activity only skips the dialog; the drawer still closes.
        activity?.also {
            PremiumHelperWrapper.showRateDialog(it.supportFragmentManager)
        }
        // close() suspends, hence the launch.
        scope.launch { drawerState.close() }
    }
}
