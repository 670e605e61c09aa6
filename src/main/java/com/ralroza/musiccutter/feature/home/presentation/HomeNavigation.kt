package com.ralroza.musiccutter.feature.home.presentation

import app.audio.AudioFile
import com.elrorel.common.ui.action.NavigateAction

/**
 * Destinations reached from the home screen, each carrying the file it acts on.
 */
sealed class HomeNavigation : NavigateAction {
    /**
     * Navigates to the [AudioTrimScreen] destination.
     *
     * @param item The [AudioFile] to trim.
     */
    data class AudioTrimScreen(val item: AudioFile) : HomeNavigation()
}
