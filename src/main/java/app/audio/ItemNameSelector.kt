/*
 * Returns an item's name as the key for sorting audio items.
 */
package app.audio

internal object ItemNameSelector : (AudioItem) -> Comparable<*> {
    override fun invoke(item: AudioItem) = item.name
}
