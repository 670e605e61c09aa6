/*
 * Maps each UiState to a screen. Initial shows a centered spinner, and Unavailable logs an error
 * and closes the hosting activity. A PremiumJsonViewState hands its layout, price text and button
 * callbacks to PremiumJsonView.
 */
package com.telriro.premiumhelper.serverdriven.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telriro.premiumhelper.serverdriven.PremiumJsonView
import logging.Logger

@Composable
fun ContentView(state: UiState) {
    when (state) {
        UiState.Initial -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
        UiState.Unavailable -> {
            val activity = LocalActivity.current
            // Keyed on the activity, so the log and finish run once per activity instead of on
            // every recomposition. Nothing happens when no activity is present.
            LaunchedEffect(activity) {
                activity?.run {
                    Logger.error("[SERVER_DRIVEN] No layout found for SDU, finishing")
                    finish()
                }
            }
        }
        is UiState.PremiumJsonViewState -> {
            // Arguments are passed positionally and unchanged from the state, so their order must
            // match PremiumJsonView's parameters.
            PremiumJsonView(
                state.layoutWithVariables,
                state.priceText,
                state.onCloseButtonClick,
                state.onCtaButtonClick,
            )
        }
    }
}
