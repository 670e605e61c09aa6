/*
 * Adapts the home view model to a (Boolean) -> Unit, so a permission callback can be a plain
 * lambda. Each call builds a fresh StoragePermissionsRequestFinished event.
 */
package com.ralroza.musiccutter.feature.home.presentation

import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel

/**
 * Forwards the boolean storage permission request outcome to the view model unchanged.
 */
internal class PermissionResultAction(private val viewModel: HomeViewModel) : (Boolean) -> Unit {
    fun dispatchResult(value: Boolean) =
        viewModel.onEvent(HomeEvent.StoragePermissionsRequestFinished(value))
    override fun invoke(value: Boolean) = dispatchResult(value)
}
