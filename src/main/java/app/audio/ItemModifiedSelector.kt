/*
 * Returns an item's modification date as the key for sorting items.
 */
package app.audio

internal object ItemModifiedSelector : (AudioItem) -> Comparable<*> {
    override fun invoke(item: AudioItem) = item.lastModified
}
