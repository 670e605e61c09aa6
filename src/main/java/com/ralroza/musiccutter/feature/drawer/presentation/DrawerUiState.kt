package com.ralroza.musiccutter.feature.drawer.presentation

/**
 * showConsent carries the result of isEligible() passed by DrawerViewModel.
 */
data class DrawerUiState(val isPremium: Boolean, val showConsent: Boolean)
