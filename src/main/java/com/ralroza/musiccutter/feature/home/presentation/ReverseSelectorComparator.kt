/*
 * Orders items by their selector key in descending order. Because compareValues ranks null lowest,
 * items with null keys come last.
 */
package com.ralroza.musiccutter.feature.home.presentation

class ReverseSelectorComparator<T>(
    private val selector: (T) -> Comparable<*>?
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Arguments swapped for descending order
        return compareValues(selector(b), selector(a))
    }
}
