package app.audio

/** Orders values by what [selector] returns, smallest first. */
internal class AscendingComparator<T>(private val selector: (T) -> Comparable<*>?) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Mixed selector result types fail with ClassCastException; null sorts first.
        return compareValues(selector(o1), selector(o2))
    }
}
