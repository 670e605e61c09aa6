/*
 * Identifies what a listing shows: a virtual directory, a relative path, or the root.
 */
package app.audio

sealed class ContentLocation {
    data class Virtual(val dir: VirtualAudioDir) : ContentLocation()

    data class Actual(val relativePath: String) : ContentLocation()

    data object Root : ContentLocation()
}
