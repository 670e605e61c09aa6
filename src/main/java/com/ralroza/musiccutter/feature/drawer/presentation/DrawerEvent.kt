/*
 * Events sent to DrawerViewModel.handleEvent; Started asks it to reload state.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

sealed class DrawerEvent {
    data object Started : DrawerEvent()
}
