/*
 * Wraps a drawer state so that invoking it suspends while the drawer opens.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.material3.DrawerState

private class DrawerOpenAction(private val drawerState: DrawerState) {
    suspend fun invoke() {
        drawerState.open()
    }
}
