/*
 * A sort key selector typed (DirectoryItem) -> Comparable<*>?, like the other directory selectors.
 */
package com.ralroza.musiccutter.feature.home.presentation

object DirFileCountSelector : (DirectoryItem) -> Comparable<*>? {
    /**
     * Orders by pathAudioFileCount, not by any byte size.
     */
    override fun invoke(item: DirectoryItem) = item.pathAudioFileCount
}
