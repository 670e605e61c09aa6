/*
 * A no-argument click callback for a drawer item that shows a banner through PremiumHelperWrapper,
 * then closes the drawer.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerBannerClick(
    private val activity: AppCompatActivity?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {

    override fun invoke() {
        onDrawerItemClick()
    }

    private fun onDrawerItemClick() {
        // With a null activity the banner step is skipped, but the drawer still closes.
        activity?.also { PremiumHelperWrapper.showBanner(it) }
        scope.launch {
            drawerState.close()
        }
    }
}
