/*
 * Sort-key selector that returns the album from the item's fileInfo metadata.
 */
package com.ralroza.musiccutter.feature.home.presentation

object ItemAlbumSelector : (AudioFileItem) -> Comparable<*>? {
    override fun invoke(item: AudioFileItem) = item.fileInfo.metadata.album
}
