/*
 * Builds the Compose trim screen for an audio cutter: two marker pills that nudge the start and
 * end of a selection, a title, a position and length readout, and a transport row with zoom,
 * 5-second seek and play/pause. AudioCutterContent holds no state of its own. It takes times in
 * milliseconds plus enable flags and reports each tap as a TrimAction through onEvent.
 * setAudioCutterContent links it to a WaveformControl by collecting that control's trim-range,
 * zoom, playing and position flows into state, and turns each action into a call on the control.
 * The marker pill buttons keep firing while held, through a custom pointer gesture; the other
 * buttons fire once per tap.
 */
package com.ralroza.musiccutter.feature.trim.presentation.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import com.ralroza.musiccutter.feature.trim.presentation.widget.WaveformControl
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import ui.theme.AppTheme

/**
 * Decides from the player's own isPlaying at the moment of the event, not from the isPlaying value
 * the UI last rendered, so a tap flips whatever state the player is actually in.
 */
private fun WaveformControl.togglePlayback() {
    if (player.isPlaying) {
        player.pause()
    } else {
        player.play()
    }
}

@Composable
fun AudioCutterContent(
    audioTitle: String,
    durationMs: Long,
    startMs: Long,
    endMs: Long,
    playPositionMs: Long,
    canZoomOut: Boolean,
    canZoomIn: Boolean,
    isPlaying: Boolean,
    onEvent: (TrimAction) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Positions are offsets from zero, so format them in UTC to avoid local time zone shifts
        val format = remember {
            // The pattern gives minute-of-hour, so positions of an hour or more wrap. For example,
            // 83500 ms formats as 01:23.500, but 3723000 ms (1 h 2 min 3 s) formats as 02:03.000.
            SimpleDateFormat("mm:ss.SSS", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
        // Recomputed only when a marker moves. The third value is the selection length: start
        // 12000 and end 47250 give 00:35.250.
        val (start, end, duration) = remember(startMs, endMs) {
            Triple(
                first = format.format(Date(startMs)),
                second = format.format(Date(endMs)),
                third = format.format(Date(endMs - startMs))
            )
        }
        // Uses strict comparisons, so a play position equal to the start disables the 5-second
        // backward button, and one equal to the end disables the forward button.
        val (canBackward, canForward) = remember(playPositionMs, startMs, endMs) {
            (playPositionMs > startMs) to (playPositionMs < endMs)
        }
        // containerSize is in pixels, so it is converted with the current density. For example,
        // 1080 px at density 3.0 is 360 dp, which is not narrow.
        val width = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
        val isNarrow = remember(width) { width < 344.dp }
        // The narrow layout tightens the spacing around the play button and its inner padding, so
        // the transport row fits below 344 dp.
        val (startPadding, iconPadding) = remember(isNarrow) {
            if (isNarrow) 8.dp to 12.dp else 24.dp to 16.dp
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The start marker may move between 0 and the current end. The end marker may move
            // between the current start and the full duration. Each marker's current value
            // therefore bounds the other's buttons.
            MarkerIncrementPill(isNarrow, start, startMs, 0L, endMs, true, onEvent)
            Spacer(modifier = Modifier.weight(1f))
            MarkerIncrementPill(isNarrow, end, endMs, startMs, durationMs, false, onEvent)
        }
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 8.dp),
            text = audioTitle,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Absolute.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = format.format(Date(playPositionMs)),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                modifier = Modifier.padding(horizontal = 8.dp),
                text = "|",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = duration,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.outline,
            )
        }
        // Shows the pause icon and label while playing and the play icon otherwise, keyed only on
        // isPlaying.
        val (icon, label) = remember(isPlaying) {
            if (isPlaying) {
                R.drawable.ic_pause to R.string.playpause_button_pause
            } else {
                R.drawable.ic_play to R.string.playpause_button_play
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalArrangement = Arrangement.Absolute.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IncrementDecrementButton(
                canZoomOut,
                R.drawable.ic_zoom_out,
                R.string.zoom_out,
                TrimAction.ZoomOut,
                onEvent,
                isNarrow
            )
            IncrementDecrementButton(
                canBackward,
                R.drawable.ic_5_sec_backward,
                R.string.decrement_5s,
                TrimAction.PlayDecrement,
                onEvent,
                isNarrow
            )
            Spacer(modifier = Modifier.width(startPadding))
            // background is applied before padding, so the circle includes iconPadding. clickable
            // comes after padding, so it covers the inner icon area.
            Image(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceContainer)
                    .padding(iconPadding)
                    .clickable { onEvent(TrimAction.PlayPause) },
                painter = painterResource(icon),
                contentDescription = stringResource(label),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface),
            )
            Spacer(modifier = Modifier.width(startPadding))
            IncrementDecrementButton(
                canForward,
                R.drawable.ic_5_sec_forward,
                R.string.increment_5s,
                TrimAction.PlayIncrement,
                onEvent,
                isNarrow
            )
            IncrementDecrementButton(
                canZoomIn,
                R.drawable.ic_zoom_in,
                R.string.zoom_in,
                TrimAction.ZoomIn,
                onEvent,
                isNarrow
            )
        }
    }
}

/**
 * The clickable parameter lets callers replace the default single-tap behaviour; the marker pills
 * pass the repeating variant. The button is always drawn, and a disabled one is tinted with the
 * outline colour.
 */
@Composable
private fun IncrementDecrementButton(
    enabled: Boolean,
    @DrawableRes icon: Int,
    @StringRes label: Int,
    action: TrimAction,
    onEvent: (TrimAction) -> Unit,
    isNarrow: Boolean = false,
    clickable: Modifier.(Boolean, () -> Unit) -> Modifier = Modifier::simpleClickable,
) {
    val padding = remember(isNarrow) { if (isNarrow) 12.dp else 16.dp }
    // Padding sits outside the clip and the click modifier, so the circular ripple and touch area
    // cover the icon itself, not the surrounding space.
    Image(
        modifier = clickable(
            Modifier
                .padding(padding)
                .clip(CircleShape),
            enabled
        ) { onEvent(action) },
        painter = painterResource(icon),
        contentDescription = stringResource(label),
        colorFilter = ColorFilter.tint(
            if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.outline
        ),
    )
}

/**
 * Renders a minus button, the formatted time and a plus button inside a rounded container. isStart
 * selects which TrimActions and content descriptions the buttons use. Each button is enabled only
 * while currentMs lies strictly inside (minMs, maxMs) on its side: at currentMs == minMs the minus
 * is disabled.
 */
@Composable
private fun MarkerIncrementPill(
    isNarrow: Boolean,
    timeLabel: String,
    currentMs: Long,
    minMs: Long,
    maxMs: Long,
    isStart: Boolean,
    onEvent: (TrimAction) -> Unit
) {
    val (canDecrement, canIncrement) = remember(currentMs, minMs, maxMs, isStart) {
        (currentMs > minMs) to (currentMs < maxMs)
    }
    val (decrementAction, incrementAction) = remember(isStart) {
        if (isStart) {
            TrimAction.StartDecrement to TrimAction.StartIncrement
        } else {
            TrimAction.EndDecrement to TrimAction.EndIncrement
        }
    }
    val (labelDecrement, labelIncrement) = remember(isStart) {
        if (isStart) {
            R.string.start_decrement to R.string.start_increment
        } else {
            R.string.end_decrement to R.string.end_increment
        }
    }
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IncrementDecrementButton(
            canDecrement,
            R.drawable.ic_sign_minus,
            labelDecrement,
            decrementAction,
            onEvent,
            isNarrow,
            Modifier::longClickable,
        )
        Text(
            text = timeLabel,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp
        )
        IncrementDecrementButton(
            canIncrement,
            R.drawable.ic_sign_plus,
            labelIncrement,
            incrementAction,
            onEvent,
            isNarrow,
            Modifier::longClickable
        )
    }
}

/**
 * Waits 450 ms before repeating, then fires every 50 ms. Holding for about 600 ms gives roughly
 * five clicks: one on press, then one each at about 450, 500, 550 and 600 ms.
 */
private fun Modifier.longClickable(
    enabled: Boolean,
    onClick: () -> Unit
) = repeatingClickable(enabled, 450, 50, onClick)

/**
 * A plain single click. enabled is passed through, so a disabled button ignores taps and shows no
 * ripple.
 */
private fun Modifier.simpleClickable(
    enabled: Boolean,
    onClick: () -> Unit
) = clickable(enabled = enabled, onClick = onClick)

// Clicks once on press, then keeps clicking every repeatDelayMillis while held past initialDelayMillis.
private fun Modifier.repeatingClickable(
    enabled: Boolean,
    initialDelayMillis: Long,
    repeatDelayMillis: Long,
    onClick: () -> Unit,
) = composed {
    // onClick is not a key of pointerInput, so the gesture coroutine keeps running across
    // recompositions. Reading the listener through updated state makes it call the latest lambda
    // rather than the one captured when it started.
    val currentClickListener by rememberUpdatedState(onClick)
    // Keyed on enabled and both delays, so changing any of them restarts the gesture handler.
    pointerInput(enabled, initialDelayMillis, repeatDelayMillis) {
        // A disabled button installs no gesture loop at all; the block simply ends until enabled
        // changes and the handler restarts.
        if (!enabled) return@pointerInput
        awaitEachGesture {
            // requireUnconsumed = false lets the press start a click even if another handler has
            // already consumed the down event.
            awaitFirstDown(requireUnconsumed = false)
            // The first click fires on press, not on release, so a quick tap still counts exactly
            // once.
            currentClickListener()
            val upBeforeRepeat = withTimeoutOrNull(initialDelayMillis) {
                waitForUpOrCancellation()
            }
            // A returned change means the pointer lifted within the initial delay, so the gesture
            // ends after that single click.
            if (upBeforeRepeat != null) return@awaitEachGesture
            while (true) {
                currentClickListener()
                // Each pass waits at most repeatDelayMillis for a lift. When the wait returns a
                // change, the loop stops. Otherwise the next iteration clicks again.
                val upWhileRepeating = withTimeoutOrNull(repeatDelayMillis) {
                    waitForUpOrCancellation()
                }
                if (upWhileRepeating != null) break
            }
        }
    }
}

fun ComposeView.setAudioCutterContent(
    waveControl: WaveformControl,
    soundDetail: SoundDetail
) {
    // The four flows are collected with lifecycle awareness. Each emission updates its state and
    // recomposes AudioCutterContent with fresh values, while the title and duration come once from
    // soundDetail.
    setContent {
        AppTheme {
            val state by waveControl.trimRangeFlow.collectAsStateWithLifecycle()
            val zoomState by waveControl.zoomStateFlow.collectAsStateWithLifecycle()
            val playState by waveControl.isPlayingFlow.collectAsStateWithLifecycle()
            val playPosition by waveControl.playPositionMsFlow.collectAsStateWithLifecycle()
            AudioCutterContent(
                audioTitle = soundDetail.title,
                durationMs = soundDetail.duration,
                startMs = state.startMs,
                endMs = state.endMs,
                playPositionMs = playPosition,
                canZoomOut = zoomState.canZoomOut,
                canZoomIn = zoomState.canZoomIn,
                isPlaying = playState,
                onEvent = { event ->
                    when (event) {
                        // The sign of the argument sets the direction of the step.
                        TrimAction.StartIncrement -> waveControl.stepStart(1)
                        TrimAction.StartDecrement -> waveControl.stepStart(-1)
                        TrimAction.EndIncrement -> waveControl.stepEnd(1)
                        TrimAction.EndDecrement -> waveControl.stepEnd(-1)
                        TrimAction.PlayPause -> waveControl.togglePlayback()
                        // The 5000 ms offsets match the 5-second seek icons; the sign chooses the
                        // direction, as with the marker steps.
                        TrimAction.PlayIncrement -> waveControl.seekRelative(5000)
                        TrimAction.PlayDecrement -> waveControl.seekRelative(-5000)
                        TrimAction.ZoomIn -> waveControl.zoomIn()
                        TrimAction.ZoomOut -> waveControl.zoomOut()
                    }
                }
            )
        }
    }
}
