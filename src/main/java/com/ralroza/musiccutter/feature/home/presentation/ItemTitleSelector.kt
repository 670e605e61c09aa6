/*
 * Sort-key selector that returns the title from the item's audioFile metadata.
 */
package com.ralroza.musiccutter.feature.home.presentation

object ItemTitleSelector : (AudioFileItem) -> Comparable<*>? {
    override fun invoke(item: AudioFileItem) = item.audioFile.metadata.title
}
