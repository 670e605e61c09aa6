/*
 * Returns a file's artist, which may be null; compareValues sorts null before any value.
 */
package app.audio

internal object MetadataArtistSelector : (AudioFile) -> Comparable<*>? {
    override fun invoke(item: AudioFile) = item.metadata.artist
}
