/*
 * Shows a modal bottom sheet for choosing a sort order, with one list of sort keys and one list of
 * directions, each marking the option that matches currentSort. Tapping a row changes nothing
 * locally. It emits SortAction.SortSelected with a new Sort built from the tapped value plus the
 * other field of currentSort, so the caller must pass the updated Sort back for the check mark to
 * move. The Sort button emits SortSelectionConfirmed with the currentSort it was given. Cancel and
 * outside dismissal share one path that hides the sheet and then emits SortSelected(null).
 */
package com.ralroza.musiccutter.feature.home.presentation.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import com.ralroza.musiccutter.feature.home.presentation.SortAction
import kotlinx.coroutines.launch
import app.audio.Sort
import app.button.ActionButtons

/**
 * Maps each sort key to its label. The when is exhaustive over the enum, so a new SortBy entry
 * fails to compile until it gets a string here.
 */
@StringRes
private fun SortBy.displayRes(): Int = when (this) {
    SortBy.Modified -> R.string.sort_modified
    SortBy.Name -> R.string.sort_name
    SortBy.Artist -> R.string.sort_artist
    SortBy.Duration -> R.string.sort_duration
    SortBy.Size -> R.string.sort_size
}

/**
 * Label for each direction, exhaustive like the key mapping above.
 */
@StringRes
private fun SortDirection.displayRes(): Int = when (this) {
    SortDirection.Ascending -> R.string.ascending
    SortDirection.Descending -> R.string.descending
}

/**
 * One selectable row where the label takes the remaining width and a check badge appears at the
 * end only when selected.
 */
@Composable
private fun SortItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Clipping comes before clickable so the press ripple follows the 32dp rounded shape, and
    // heightIn keeps each row at least 52dp tall.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(32.dp))
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )

        if (selected) {
            // Size, then padding, then background makes the circle 24dp across inside a 40dp slot.
            // The check is tinted with the surface color to stand out on the onSurface circle.
            Image(
                painter = painterResource(R.drawable.ic_feature_check),
                contentDescription = null,
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.surface),
                modifier = Modifier
                    .size(40.dp)
                    .padding(8.dp)
                    .background(
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = CircleShape,
                    ),
            )
        }
    }
}

/**
 * Sheet body made of a title, the key list, a divider, the direction list and the Cancel and Sort
 * buttons, all driven by currentSort alone.
 */
@Composable
private fun SortSelectionContent(
    currentSort: Sort,
    onEvent: (SortAction) -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.sort_by),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Companion.Medium,
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleLarge,
        )

        Spacer(Modifier.height(12.dp))

        LazyColumn {
            // Enum names are unique keys. Each tap keeps the current direction and swaps only the
            // key, so with Name/Descending, tapping Size emits Sort(Size, Descending).
            items(
                items = SortBy.entries,
                key = { sortBy -> sortBy.name },
            ) { sortBy ->
                SortItem(
                    text = stringResource(sortBy.displayRes()),
                    selected = currentSort.sortBy == sortBy,
                    onClick = {
                        onEvent(
                            SortAction.SortSelected(
                                Sort(
                                    sortBy = sortBy,
                                    sortDirection = currentSort.sortDirection,
                                )
                            )
                        )
                    },
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        HorizontalDivider(
            modifier = Modifier.background(MaterialTheme.colorScheme.outline)
        )

        Spacer(Modifier.height(12.dp))

        LazyColumn {
            // Mirror of the key list, where the key is kept and only the direction changes:
            // Name/Ascending plus a tap on Descending emits Sort(Name, Descending).
            items(
                items = SortDirection.entries,
                key = { direction -> direction.name },
            ) { direction ->
                SortItem(
                    text = stringResource(direction.displayRes()),
                    selected = currentSort.sortDirection == direction,
                    onClick = {
                        onEvent(
                            SortAction.SortSelected(
                                Sort(
                                    sortBy = currentSort.sortBy,
                                    sortDirection = direction,
                                )
                            )
                        )
                    },
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // Action buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel reuses the sheet's dismiss handler, so it behaves the same as a swipe or
            // outside tap.
            ActionButtons.Secondary(
                text = stringResource(R.string.cancel),
                onClick = onCancel,
                modifier = Modifier.weight(1f),
            )

            Spacer(Modifier.width(16.dp))

            // Confirms the currentSort passed in, which includes earlier taps only if the caller
            // has recomposed with the updated value.
            ActionButtons.Primary(
                text = stringResource(R.string.sort),
                onClick = { onEvent(SortAction.SortSelectionConfirmed(currentSort)) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The default state skips the partially expanded position, so the sheet opens fully.
 */
@Composable
fun SortSelectionSheet(
    currentSort: Sort,
    onEvent: (SortAction) -> Unit,
    state: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the lambda built on first composition, with the scope, state and
    // onEvent captured then, is reused on every recomposition.
    val onDismiss: () -> Unit = remember {
        {
            // hide() suspends until the hide animation ends, so the null selection is emitted only
            // after the sheet is gone. If the coroutine is cancelled first, no event is sent.
            scope.launch {
                state.hide()
                onEvent(SortAction.SortSelected(null))
            }
        }
    }
    // The 60dp top padding keeps the sheet from reaching the top edge of the screen.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(top = 60.dp),
        sheetState = state,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        SortSelectionContent(
            currentSort = currentSort,
            onEvent = onEvent,
            onCancel = onDismiss,
        )
    }
}
