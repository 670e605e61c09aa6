/*
 * A sort key selector keyed on the directory's name, with the shared selector function type.
 */
package com.ralroza.musiccutter.feature.home.presentation

object DirNameSelector : (DirectoryItem) -> Comparable<*>? {
    /**
     * If name is null, the item sorts first ascending and last descending.
     */
    override fun invoke(item: DirectoryItem) = item.dir.name
}
