/*
 * Offers a ViewModel-scoped composable that calls CustomSnackbarData with the given snackbar data,
 * gated on the stored host state.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import snackbar.CustomSnackbarData

internal class SnackbarContent(private val snackbarHostState: SnackbarHostState?) {

    @Composable
    fun ViewModel.SnackbarContent(snackbarData: SnackbarData) {
        // A null host state draws nothing; the state itself is not passed on.
        snackbarHostState?.let {
            CustomSnackbarData(snackbarData)
        }
    }
}
