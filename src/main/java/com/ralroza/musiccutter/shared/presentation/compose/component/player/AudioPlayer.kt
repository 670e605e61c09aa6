/*
 * Shows an audio file row with a play/pause button and a progress bar, driven by a Media3
 * ExoPlayer built for the file's URI. One isPlaying state is shared by the button, the play-ended
 * listener and the scrub handler. The button changes both player and state, reaching the end
 * clears the state, and scrubbing pauses and resumes the player without touching the state.
 * rememberExoPlayer returns null in previews, so every player call is null-safe, and the player is
 * released through ExoPlayerDisposable.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.player

import android.net.Uri
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem
import com.ralroza.musiccutter.shared.presentation.compose.component.AudioFileRow

@OptIn(UnstableApi::class)
@Composable
fun AudioPlayer(
    item: AudioFileItem,
    modifier: Modifier = Modifier,
    progressHeight: Dp = 2.dp,
    spacing: Dp = 12.dp,
) {
    // Decides which icon the button shows; it is set by toggling, cleared when playback ends, and
    // only read while scrubbing.
    val isPlaying = remember { mutableStateOf(false) }
    // Remembered without keys, so the same lambda reaches rememberExoPlayer on every
    // recomposition; it is only attached when a player is built.
    val onPlayEnded = remember { { resetPlayState(isPlaying) } }
    val player = rememberExoPlayer(item.audioFile.uri, onPlayEnded)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AudioFileRow(
                buildAnnotatedString { append(item.title) },
                item = item,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Keyed on player, so the callback is rebuilt when a new player is created for another
            // URI and never calls a released one.
            val onPlayPauseChange = remember(player) {
                { isPlay: Boolean -> onPlayPauseChanged(player, isPlaying, isPlay) }
            }
            PlayPauseButton(
                isPlaying = isPlaying.value,
                onToggle = onPlayPauseChange
            )
        }
        Spacer(modifier = Modifier.height(spacing))
        // Also keyed on player; isPlaying is read when the callback runs, so it sees the latest
        // value.
        val onScrub = remember(player) {
            { state: Boolean -> onScrubStateChanged(isPlaying, player, state) }
        }
        AudioPlayerProgressbar(
            player = player,
            height = progressHeight,
            onScrubStateChanged = onScrub
        )
    }
}

private fun resetPlayState(isPlaying: MutableState<Boolean>) {
    isPlaying.value = false
}

private fun onPlayPauseChanged(
    player: ExoPlayer?,
    isPlaying: MutableState<Boolean>,
    state: Boolean,
) {
    // Player and state change together; with a null player in previews, only the icon flips.
    if (state) {
        player?.play()
        isPlaying.value = true
    } else {
        player?.pause()
        isPlaying.value = false
    }
}

private fun onScrubStateChanged(
    isPlaying: MutableState<Boolean>,
    player: ExoPlayer?,
    state: Boolean,
) {
    // isPlaying is never written here: if playing, true pauses and false resumes; if paused, both
    // calls do nothing, so scrubbing never starts playback.
    if (!state) {
        if (isPlaying.value) {
            player?.play()
        }
    } else {
        if (isPlaying.value) {
            player?.pause()
        }
    }
}

@Composable
private fun PlayPauseButton(
    isPlaying: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    val colors = MaterialTheme.colorScheme

    val shape = CircleShape

    // Colours swap while playing, giving a filled onSurface circle with a surfaceContainer icon.
    val buttonColor = if (isPlaying) colors.onSurface else colors.surfaceContainer
    val contentColor = if (isPlaying) colors.surfaceContainer else colors.onSurface

    // Passes the negated flag, so the caller receives the requested new state rather than the
    // current one.
    IconButton(
        onClick = { onToggle(!isPlaying) },
        modifier = Modifier
            .size(32.dp)
            .clip(shape)
            .background(buttonColor, shape = shape)
            .padding(8.dp)
    ) {
        // Icon and content description are chosen as a pair, so the accessibility text always
        // matches the drawable.
        val (iconRes, contentDesc) = remember(isPlaying) {
            if (isPlaying) {
                R.drawable.ic_pause to R.string.playpause_button_pause
            } else {
                R.drawable.ic_play to R.string.playpause_button_play
            }
        }
        Image(
            painter = painterResource(iconRes),
            contentDescription = stringResource(contentDesc),
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(contentColor),
        )
    }
}

/**
 * Fires only on the change into STATE_ENDED; the listener is never removed, so it stays as long as
 * the player.
 */
fun Player.addPlayEndedListener(onPlayEnded: () -> Unit) {
    addListener(object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                onPlayEnded()
            }
        }
    })
}

@Composable
fun rememberExoPlayer(
    uri: Uri?,
    onPlayEnded: (() -> Unit)? = null,
): ExoPlayer? {
    val inspectionMode = LocalInspectionMode.current

    // No player in previews
    if (inspectionMode) return null

    // The application context is used, so the player does not keep a reference to the activity.
    val context = LocalContext.current.applicationContext

    // Built and prepared once per uri; onPlayEnded is not a key, so a different callback passed
    // later for the same uri is ignored.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri.toString()))
            prepare()
            if (onPlayEnded != null) {
                addPlayEndedListener(onPlayEnded)
            }
        }
    }

    // Shares the uri key with the player, so when the uri changes or the composable leaves, the
    // earlier effect releases the player it was given.
    DisposableEffect(uri) {
        ExoPlayerDisposable(player)
    }

    return player
}
