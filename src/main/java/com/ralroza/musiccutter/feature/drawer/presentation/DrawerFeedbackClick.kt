/*
 * A no-argument click callback for a drawer item that opens the feedback dialog through
 * PremiumHelperWrapper, then closes the drawer.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerFeedbackClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {

    override operator fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        // The fixed "drawer" string is passed along with the activity; with a null activity the
        // dialog is skipped, but the drawer still closes.
        activity?.also { PremiumHelperWrapper.showFeedbackDialog(it, "drawer") }
        scope.launch {
            drawerState.close()
        }
    }
}
