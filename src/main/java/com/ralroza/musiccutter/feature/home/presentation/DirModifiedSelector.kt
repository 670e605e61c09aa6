/*
 * A sort key selector keyed on lastModified, with the same function type as the other directory
 * selectors.
 */
package com.ralroza.musiccutter.feature.home.presentation

object DirModifiedSelector : (DirectoryItem) -> Comparable<*>? {
    /**
     * Ascending order puts the smallest lastModified value first.
     */
    override fun invoke(item: DirectoryItem) = item.dir.lastModified
}
