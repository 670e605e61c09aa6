/*
 * Sort-key selector that returns the item's duration. A null result sorts as the lowest key.
 */
package com.ralroza.musiccutter.feature.home.presentation

object ItemDurationSelector : (AudioFileItem) -> Comparable<*>? {
    override fun invoke(item: AudioFileItem) = item.duration
}
