/*
 * Adapts the home view model to a plain () -> Unit, so back handling can be passed around as a
 * lambda.
 */
package com.ralroza.musiccutter.feature.home.presentation

import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel

/**
 * Every invocation sends HomeEvent.BackPressed and takes no arguments.
 */
internal class BackPressedAction(private val viewModel: HomeViewModel) : () -> Unit {
    fun dispatchBackPressed() =
        viewModel.onEvent(HomeEvent.BackPressed)
    override fun invoke() = dispatchBackPressed()
}
