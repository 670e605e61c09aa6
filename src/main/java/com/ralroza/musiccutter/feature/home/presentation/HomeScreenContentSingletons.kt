/*
 * Keeps composable lambdas in one object, so each one is created once and every caller passes the
 * same lambda instance. It also renders HomeScreenContent from previewState with a no-op event
 * handler, which gives a self-contained list whose item events go nowhere.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralroza.musiccutter.R

internal object HomeScreenContentSingletons {
    /**
     * The receiver is LazyItemScope, so this can be passed directly as the content block of a lazy
     * list item.
     */
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = @Composable { ItemSpacer() }

    val moreIconLambda: @Composable () -> Unit = @Composable { MoreIcon() }

    val listContentLambda: @Composable () -> Unit = @Composable { ListContent() }

    @Composable
    private fun LazyItemScope.ItemSpacer() {
        // A fixed 60dp square gap, so in a vertical list it adds 60dp of space at that position.
        Spacer(Modifier.size(60.dp))
    }

    @Composable
    fun MoreIcon() {
        // The tint reads onSurface from the current colour scheme, so the drawable is recoloured
        // whenever the theme's scheme changes.
        Image(
            painter = painterResource(R.drawable.ic_more_tight),
            contentDescription = stringResource(R.string.detail),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
    }

    /**
     * Renders the list from previewState with every item event discarded.
     */
    @Composable
    private fun ListContent() {
        val uiState = previewState
        // Remembered, so the list keeps its scroll position across recompositions.
        val listState = rememberLazyListState()
        HomeScreenContent(
            uiState = uiState,
            listState = listState,
            onEvent = ::ignoreEvent
        )
    }

    /**
     * No-op sink for the HomeEvent that HomeScreenContent passes to its onEvent.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun ignoreEvent(event: HomeEvent) {
    }
}
