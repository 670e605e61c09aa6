/*
 * Renders one audio list entry: a 48dp cover thumbnail beside a one-line scrolling headline, with
 * a secondary line showing the item's title and, when present, its artist. CoverImage loads the
 * cover URI asynchronously. While the image loads it overlays a spinner, and on failure it
 * overlays the music-note FallbackCover. With no URI, it shows FallbackCover alone. FallbackCover
 * draws the same 48dp rounded tile, so rows stay aligned whichever branch is taken.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem
import com.elrorel.core.kotlin.util.noOp

/**
 * The headline comes from the caller as an AnnotatedString and is shown as given, separately from
 * item.title, so the caller controls both its content and its styling.
 */
@Composable
fun AudioFileRow(
    text: AnnotatedString,
    item: AudioFileItem,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        CoverImage(item.coverImageUri)

        Spacer(modifier = Modifier.width(12.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The headline stays on one line and scrolls horizontally when it is too wide, instead
            // of being cut. Scrolling starts 500 ms after it appears, moves at 50 dp per second
            // and repeats with no pause. Int.MAX_VALUE iterations keeps it looping.
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(
                        iterations = Int.MAX_VALUE,
                        repeatDelayMillis = 0,
                        initialDelayMillis = 500,
                        velocity = 50.dp
                    ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
            )

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(
                    text = item.title,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall
                )

                // The separator and artist appear only when the metadata has a non-null, non-empty
                // artist; otherwise the second line shows the title alone.
                item.audioFile.metadata.artist?.let { artist ->
                    if (artist.isNotEmpty()) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "|",
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(Modifier.width(6.dp))
                        // Only the artist is limited to one line and ellipsized. The title has no
                        // line limit and is measured first, so the artist gets whatever width the
                        // title leaves.
                        Text(
                            text = artist,
                            color = MaterialTheme.colorScheme.outline,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun CoverImage(uri: Uri?) {
    if (uri != null) {
        // The painter state is captured through onState and drives the overlays below. The state
        // is keyed on uri, so a new URI starts again from Empty instead of keeping the previous
        // image's Loading or Error state.
        val state = remember(uri) { mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty) }
        val context = LocalContext.current
        val shape = RoundedCornerShape(8.dp)
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(shape)
                .background(color = MaterialTheme.colorScheme.surfaceContainer, shape = shape)
        ) {
            // FillBounds stretches the image to the 48dp square without keeping its aspect ratio.
            // The Box clip gives it rounded corners.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(uri)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                onState = { state.value = it },
                contentScale = ContentScale.FillBounds
            )
            // Overlays are drawn on top of the image inside the Box: a spinner while loading, and
            // the fallback tile on error. In the Success and Empty states only the AsyncImage is
            // visible.
            when (state.value) {
                is AsyncImagePainter.State.Loading -> {
                    CircularProgressIndicator()
                }

                is AsyncImagePainter.State.Error -> {
                    FallbackCover()
                }

                else -> noOp()
            }
        }
    } else {
        // A null URI skips loading entirely and shows the fallback tile directly.
        FallbackCover()
    }
}

@Composable
fun FallbackCover() {
    // The background is applied before the padding, so the rounded fill covers the whole 48dp
    // tile. The icon is then inset by 12dp on each side, leaving 24dp, and tinted with the
    // secondary color.
    Image(
        painterResource(R.drawable.ic_music_note),
        contentDescription = null,
        modifier = Modifier
            .size(48.dp)
            .background(
                color = MaterialTheme.colorScheme.surfaceContainer,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(12.dp),
        colorFilter = ColorFilter.tint(color = MaterialTheme.colorScheme.secondary)
    )
}
