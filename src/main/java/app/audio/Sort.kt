/*
 * Pairs a sort field with a direction; the fixed serial name keeps encoded values independent of
 * this class's package.
 */
package app.audio

import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ralroza.musiccutter.feature.home.domain.Sort")
data class Sort(val sortBy: SortBy, val sortDirection: SortDirection) {
    companion object {
        /**
         * The default lists the most recently modified items first.
         */
        fun createDefault() = Sort(SortBy.Modified, SortDirection.Descending)
    }
}
