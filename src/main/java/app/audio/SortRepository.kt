/*
 * Stores the chosen Sort; reading it suspends, while writing it does not.
 */
package app.audio

interface SortRepository {
    fun setSort(sort: Sort)
    suspend fun getSort(): Sort
}
