package com.ralroza.musiccutter.feature.home.presentation

object FileSizeSelector : (DirectoryItem) -> Comparable<*>? {
    /**
     * Orders by pathAudioFileCount, not by any byte size.
     */
    override fun invoke(item: DirectoryItem) = item.pathAudioFileCount
}
