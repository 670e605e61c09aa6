/*
 * Suspends the caller until the Material3 drawer finishes animating to its closed state.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.compose.material3.DrawerState

internal suspend fun DrawerState.closeDrawer() {
    close()
}
