package app.audio

/** Orders values by what [selector] returns, largest first. */
internal class DescendingComparator<T>(private val selector: (T) -> Comparable<*>?) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapped arguments reverse the order, so null sorts last here.
        return compareValues(selector(o2), selector(o1))
    }
}
