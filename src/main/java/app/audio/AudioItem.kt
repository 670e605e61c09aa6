/*
 * Common shape for sortable items: a name, a duration and a modification date.
 */
package app.audio

import androidx.compose.runtime.Immutable
import java.util.Date

@Immutable
sealed interface AudioItem : Named {
    val durationMs: Long
    val lastModified: Date
}
