/*
 * Sort-key selector that returns the artist from the item's audioFile metadata.
 */
package com.ralroza.musiccutter.feature.home.presentation

object ItemArtistSelector : (AudioFileItem) -> Comparable<*>? {
    override fun invoke(item: AudioFileItem) = item.audioFile.metadata.artist
}
