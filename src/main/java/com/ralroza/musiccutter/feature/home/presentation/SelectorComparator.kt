/*
 * Orders items by their selector key in ascending order. compareValues(null, key) returns -1, so
 * items with null keys come first.
 */
package com.ralroza.musiccutter.feature.home.presentation

class SelectorComparator<T>(
    private val selector: (T) -> Comparable<*>?
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(selector(a), selector(b))
    }
}
