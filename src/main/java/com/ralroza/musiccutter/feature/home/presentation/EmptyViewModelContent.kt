/*
 * Provides a composable extension on any ViewModel whose body emits no UI.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel

internal object EmptyViewModelContent {
    @Composable
    fun ViewModel.Content() {
        // Empty content
    }
}
