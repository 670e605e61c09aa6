/*
 * Returns an item's duration as the sort key for the ascending or descending comparators.
 */
package app.audio

internal object ItemDurationSelector : (AudioItem) -> Comparable<*> {
    override fun invoke(item: AudioItem) = item.durationMs
}
