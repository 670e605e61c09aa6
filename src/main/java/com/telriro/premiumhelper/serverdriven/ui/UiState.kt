/*
 * Defines the paywall screen states: Initial before data arrives, Unavailable without a layout,
 * and PremiumJsonViewState carrying the layout, price text and close and CTA callbacks.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import com.evritec.composeremote.component.LayoutWithVariables

sealed interface UiState {
    data class PremiumJsonViewState(
        val layoutWithVariables: LayoutWithVariables,
        val priceText: String,
        val onCloseButtonClick: () -> Unit,
        val onCtaButtonClick: (Activity) -> Unit,
    ) : UiState

    object Unavailable : UiState

    object Initial : UiState
}
