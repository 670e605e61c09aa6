/*
 * Shows the details of one audio file item in a dialog. AudioFileInfoDialog hands the body to
 * InfoDialog with the detail title and full width, and passes the same onDismiss through so that
 * dismissing the dialog and pressing its confirm button both end up in the caller. The body stacks
 * labelled rows from top to bottom: title, optional artist, duration, size, path and last
 * modified. InfoItem draws every row, whatever field it shows.
 */
package app.dialog

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem

@Composable
fun AudioFileInfoDialog(
    item: AudioFileItem,
    onDismiss: () -> Unit
) {
    InfoDialog(
        title = stringResource(R.string.detail),
        onDismiss = onDismiss,
        content = {
            AudioFileInfoDialogBody(item)
        },
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun AudioFileInfoDialogBody(item: AudioFileItem) {
    // The rows are laid out in a plain Column with no scroll modifier, so their order here is
    // their order on screen.
    Column {
        InfoItem(
            painter = painterResource(R.drawable.ic_title),
            title = stringResource(R.string.detail_title),
            value = item.title
        )

        // The artist row is shown only when the artist is known and not empty
        item.audioFile.metadata.artist?.takeIf { it.isNotEmpty() }?.let { artist ->
            InfoItem(
                painter = painterResource(R.drawable.ic_user_star),
                title = stringResource(R.string.detail_artist),
                value = artist
            )
        }

        // Duration, size and last modified are taken from the item as ready strings; no formatting
        // happens in this file.
        InfoItem(
            painter = painterResource(R.drawable.ic_duration),
            title = stringResource(R.string.detail_duration),
            value = item.duration
        )

        InfoItem(
            painter = painterResource(R.drawable.ic_sd_card),
            title = stringResource(R.string.detail_size),
            value = item.size
        )

        // The path comes from item.audioFile rather than the item itself. Because every value is
        // kept to one line, a long path scrolls sideways instead of wrapping.
        InfoItem(
            painter = painterResource(R.drawable.ic_folder_path),
            title = stringResource(R.string.detail_path),
            value = item.audioFile.path
        )

        InfoItem(
            painter = painterResource(R.drawable.ic_edit),
            title = stringResource(R.string.detail_last_modified),
            value = item.lastModified
        )
    }
}

/**
 * InfoItem takes no modifier parameter, so every row gets the same fixed 12 dp vertical padding.
 */
@SuppressLint("ModifierParameter")
@Composable
fun InfoItem(painter: Painter, title: String, value: String) {
    Row(
        modifier = Modifier.padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is marked as decorative with a null description, so the label text beside it
        // carries the meaning.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
        Spacer(Modifier.width(12.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The label is kept to one line with maxLines = 1, so text too wide for the row
            // scrolls instead of wrapping. The marquee starts after 500 ms, repeats without a
            // pause and moves at 50 dp per second.
            Text(
                text = title,
                modifier = Modifier.basicMarquee(
                    iterations = Int.MAX_VALUE,
                    repeatDelayMillis = 0,
                    initialDelayMillis = 500,
                    velocity = 50.dp
                ),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )

            // The value uses the same marquee settings as the label, but onSurfaceVariant and
            // bodyMedium set it apart.
            Text(
                text = value,
                modifier = Modifier.basicMarquee(
                    iterations = Int.MAX_VALUE,
                    repeatDelayMillis = 0,
                    initialDelayMillis = 500,
                    velocity = 50.dp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
