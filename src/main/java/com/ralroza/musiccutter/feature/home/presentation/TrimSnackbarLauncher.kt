/*
 * Shows one fixed message on the given snackbar host, suspending until that snackbar is dismissed.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.material3.SnackbarHostState

internal class TrimSnackbarLauncher(
    private val snackbarHostState: SnackbarHostState,
    private val message: String
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(message = message)
    }
}
