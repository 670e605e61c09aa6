/*
 * Shows a modal bottom sheet of actions for one audio file: a player at the top, then rows to
 * trim, set as ringtone, assign to a contact, share, show details and delete. Each row builds an
 * event object and passes it to a callback instead of doing the work itself. Trim and share go
 * through a wrapper that animates the sheet closed, calls the dismiss callback, and only then
 * forwards the event. The other rows forward their event while the sheet stays open. The overload
 * that takes bubbleUp adapts a HomeEvent sink to this sheet.
 */
package com.ralroza.musiccutter.feature.home.presentation.overflow

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.Image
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem
import com.ralroza.musiccutter.feature.home.presentation.HomeEvent
import com.ralroza.musiccutter.shared.presentation.compose.component.player.AudioPlayer

import kotlinx.coroutines.launch

/**
 * One tappable, full-width row with an icon and a label. The tint colors both the icon, through a
 * color filter, and the text, so one argument recolors the whole row, as the delete row does with
 * the error color.
 */
@Composable
private fun FileOverflowItem(
    painter: Painter,
    text: String,
    tint: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable { onClick.invoke() }
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The icon has a null content description because the label beside it carries the meaning.
        // The 1 dp padding inside the 24 dp box draws the icon at 22 dp.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .padding(1.dp),
            colorFilter = ColorFilter.tint(tint)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 12.dp, end = 16.dp),
            color = tint,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
private fun FileOverflowContent(
    item: AudioFileItem,
    onEvent: (Any) -> Unit,
    onEventAndDismiss: (Any) -> Unit
) {
    // The column scrolls vertically so every row stays reachable when the player and six rows are
    // taller than the sheet.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AudioPlayer(
            item,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
        )
        Spacer(Modifier.heightIn(min = 8.dp))
        // Trim and share use onEventAndDismiss, so the sheet closes before their events are
        // handled. Ringtone, contact, details and delete use onEvent and leave the sheet open.
        // Only trim sends item.audioFile; the others send the whole item.
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_menu_cut),
            text = stringResource(R.string.trim_audio),
            onClick = { onEventAndDismiss(HomeEvent.AudioItemTapped(item.audioFile)) }
        )
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_smart_phone),
            text = stringResource(R.string.assign_to_ringtone),
            onClick = { onEvent(HomeEvent.SetRingtoneDefaultTapped(item)) }
        )
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_user_tick),
            text = stringResource(R.string.assign_to_contact),
            onClick = { onEvent(AssignContactEvent(item)) }
        )
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_share),
            text = stringResource(R.string.share),
            onClick = { onEventAndDismiss(ShareEvent(item)) }
        )
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_info_circled),
            text = stringResource(R.string.detail),
            onClick = { onEvent(HomeEvent.ShowDetailsTapped(item)) }
        )
        FileOverflowItem(
            painter = painterResource(R.drawable.ic_delete),
            text = stringResource(R.string.delete),
            tint = MaterialTheme.colorScheme.error,
            onClick = { onEvent(HomeEvent.DeleteFileTapped(item)) }
        )
        Spacer(Modifier.heightIn(min = 16.dp))
    }
}

/**
 * The default state skips the partially expanded stop, so the sheet opens straight to full height
 * and hides directly.
 */
@Composable
fun FileOverflowSheet(
    item: AudioFileItem,
    state: SheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    ),
    onEvent: (Any) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Hides the sheet first, then dismisses it and forwards the event.
    val onEventAndDismiss: (Any) -> Unit = remember {
        { event: Any ->
            scope.launch {
                // hide is a suspend function, so it needs the launched coroutine. It returns only
                // after the hide animation ends, which means onDismiss and the event run after the
                // sheet is off screen.
                state.hide()
                onDismiss()
                onEvent(event)
            }
        }
    }
    ModalBottomSheet(
        onDismissRequest = {
            scope.launch {
                state.hide()
                onDismiss()
            }
        },
        modifier = Modifier.padding(top = 60.dp),
        sheetState = state,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        FileOverflowContent(
            item = item,
            onEvent = onEvent,
            onEventAndDismiss = onEventAndDismiss
        )
    }
}

@Composable
fun FileOverflowSheet(
    item: AudioFileItem,
    bubbleUp: (HomeEvent) -> Unit,
    state: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    // The returned handler receives every row's event, both HomeEvent values and
    // AssignContactEvent or ShareEvent. Dismissal is reported upward as HomeEvent.ModalDismissed.
    val eventHandler = rememberFileOverflowEventHandler(item, bubbleUp)
    FileOverflowSheet(
        item = item,
        state = state,
        onEvent = eventHandler,
        onDismiss = { bubbleUp(HomeEvent.ModalDismissed) }
    )
}
