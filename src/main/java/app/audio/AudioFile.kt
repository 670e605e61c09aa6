/*
 * Holds one audio file's path, display name and content Uri, plus its stored metadata.
 */
package app.audio

import android.net.Uri
import androidx.compose.runtime.Immutable
import java.util.Date

@Immutable
data class AudioFile(val path: String, override val name: String, val uri: Uri, val metadata: Metadata) : Named {
    /**
     * Artist, title and display may be null; the duration is in milliseconds and the size in
     * bytes.
     */
    @Immutable
    data class Metadata(val id: Long, val albumId: Long, val artist: String?, val title: String?, val display: String?, val durationMs: Long, val lastModified: Date, val sizeInBytes: Long)
}
