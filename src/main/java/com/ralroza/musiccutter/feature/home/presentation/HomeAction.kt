/*
 * Closed set of display actions for the home screen, none carrying data.
 */
package com.ralroza.musiccutter.feature.home.presentation

import com.elrorel.common.ui.action.DisplayAction

sealed class HomeAction : DisplayAction {
    data object OpenDrawer : HomeAction()
    data object ShowInterstitial : HomeAction()
}
