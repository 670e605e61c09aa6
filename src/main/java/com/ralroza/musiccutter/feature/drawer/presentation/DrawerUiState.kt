package com.ralroza.musiccutter.feature.drawer.presentation

/**
 * showConsent carries the result of isPrivacyOptionsRequired() passed by DrawerViewModel.
 */
data class DrawerUiState(val isPremium: Boolean, val showConsent: Boolean)
