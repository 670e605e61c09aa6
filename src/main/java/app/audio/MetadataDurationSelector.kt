/*
 * Returns a file's metadata duration in milliseconds as a sort key.
 */
package app.audio

internal object MetadataDurationSelector : (AudioFile) -> Comparable<*> {
    override fun invoke(item: AudioFile) = item.metadata.durationMs
}
