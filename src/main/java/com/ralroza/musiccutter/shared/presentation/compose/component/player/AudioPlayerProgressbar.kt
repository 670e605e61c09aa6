/*
 * Draws a thin audio seek bar tied to a Media3 player. AudioPlayerProgressbar turns the player's
 * polled position into a 0–1 fraction and hands it to AudioSlider, which only draws it. While the
 * user drags, a remembered scrub flag and value replace the polled position, and the seek happens
 * only when the drag ends. Callers are told when scrubbing starts and stops.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.player

import androidx.annotation.OptIn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.compose.state.rememberProgressStateWithTickInterval

@OptIn(markerClass = [UnstableApi::class])
@Composable
fun AudioPlayerProgressbar(
    player: Player?,
    modifier: Modifier = Modifier,
    height: Dp = 2.dp,
    onScrubStateChanged: ((Boolean) -> Unit)? = null
) {
    // Placeholder slider while no player is attached.
    if (player == null) {
        // Without a player, a fixed fraction is shown and drags do nothing.
        AudioSlider(
            value = 0.2f,
            onValueChange = { },
            onValueChangeFinished = { },
            modifier = modifier,
            height = height
        )
        return
    }

    val isScrubbing = remember { mutableStateOf(false) }
    val scrubPosition = remember { mutableFloatStateOf(0f) }
    // Position and duration are polled about every 200 ms and recomposed from that.
    val progress = rememberProgressStateWithTickInterval(player, 200L)
    // The floor of 1 ms keeps the division below from dividing by zero when no duration is known
    // yet, so the fraction stays finite.
    val durationMs = progress.durationMs.coerceAtLeast(1L)
    val position = progress.currentPositionMs
    val duration = durationMs.toFloat()
    // While dragging, the drag value wins, so progress ticks can't snap the thumb back. Otherwise,
    // 30000 ms into 120000 ms gives 0.25, clamped to 0–1.
    val progressFraction = if (isScrubbing.value) {
        scrubPosition.floatValue
    } else {
        (position / duration).coerceIn(0f, 1f)
    }

    // Keyed on the player, so the callback that rewinds to 0 and pauses is registered again only
    // when the player instance changes.
    LaunchedEffect(player) {
        player.addPlayEndedListener {
            player.seekTo(0L)
            player.pause()
        }
    }

    // Each drag step sets the scrub flag and stores the fraction. On release, the player seeks to
    // fraction × duration, for example 0.5 × 180000 = 90000 ms, then the flag is cleared.
    AudioSlider(
        value = progressFraction,
        onValueChange = { value ->
            isScrubbing.value = true
            onScrubStateChanged?.invoke(true)
            scrubPosition.floatValue = value
        },
        onValueChangeFinished = {
            player.seekTo((scrubPosition.floatValue * duration).toLong())
            isScrubbing.value = false
            onScrubStateChanged?.invoke(false)
        },
        modifier = modifier.height(height)
    )
}

@OptIn(markerClass = [UnstableApi::class])
@Composable
fun AudioSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 2.dp
) {
    val colors = SliderDefaults.colors().copy(
        activeTrackColor = MaterialTheme.colorScheme.outline,
        inactiveTrackColor = MaterialTheme.colorScheme.surfaceContainer,
    )
    // The custom track has no stop indicator, no ticks, no gap at the thumb and square inner
    // corners. It uses the same height as the slider.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(height),
        onValueChangeFinished = onValueChangeFinished,
        colors = colors,
        steps = 0,
        track = { sliderState ->
            SliderDefaults.Track(
                sliderState = sliderState,
                modifier = Modifier
                    .height(height),
                colors = colors,
                drawStopIndicator = null,
                drawTick = { _, _ -> },
                thumbTrackGapSize = 0.dp,
                trackInsideCornerSize = 0.dp,
            )
        },
        thumb = {
            SliderDefaults.Thumb(
                interactionSource = remember { MutableInteractionSource() },
            )
        }
    )
}
