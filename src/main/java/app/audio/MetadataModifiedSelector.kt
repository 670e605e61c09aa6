/*
 * Gives the sort key of an audio file, which is its metadata's last-modified value.
 */
package app.audio

internal object MetadataModifiedSelector : (AudioFile) -> Comparable<*> {
    override fun invoke(item: AudioFile) = item.metadata.lastModified
}
