/*
 * Sort-key selector that returns the format from the item's fileInfo metadata.
 */
package com.ralroza.musiccutter.feature.home.presentation

object ItemFormatSelector : (AudioFileItem) -> Comparable<*>? {
    override fun invoke(item: AudioFileItem) = item.fileInfo.metadata.format
}
