/*
 * Returns a file's size in bytes as the key for sorting files.
 */
package app.audio

internal object MetadataSizeSelector : (AudioFile) -> Comparable<*> {
    override fun invoke(item: AudioFile) = item.metadata.sizeInBytes
}
