/*
 * Gives AudioFile and AudioItem a shared name, used as a sort key.
 */
package app.audio

import androidx.compose.runtime.Immutable

@Immutable
sealed interface Named {
    val name: String
}
