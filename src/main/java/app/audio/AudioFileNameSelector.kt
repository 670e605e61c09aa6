/*
 * Supplies an audio file's name as the sort key for comparators.
 */
package app.audio

internal object AudioFileNameSelector : (AudioFile) -> Comparable<*> {
    override fun invoke(item: AudioFile) = item.name
}
