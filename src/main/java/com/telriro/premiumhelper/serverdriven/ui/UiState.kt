package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import com.evritec.composeremote.component.e0_2

/**
 * Initial until offers and layout both arrive; Unavailable when no layout exists.
 */
sealed interface UiState {
    data class PremiumJsonViewState(
        val layoutWithVariables: e0_2,
        val priceText: String,
        val onCloseButtonClick: () -> Unit,
        val onCtaButtonClick: (Activity) -> Unit,
    ) : UiState

    object Unavailable : UiState

    object Initial : UiState
}
