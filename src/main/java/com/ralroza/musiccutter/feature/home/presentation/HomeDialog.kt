/*
 * Sealed set of dialogs the home screen can show, each holding the audio file item it concerns.
 */
package com.ralroza.musiccutter.feature.home.presentation

sealed class HomeDialog {
    data class AudioFileInfo(val item: AudioFileItem) : HomeDialog()
    data class SetDefaultRingtoneConfirmation(val item: AudioFileItem) : HomeDialog()
    data class DeleteFileConfirmation(val item: AudioFileItem) : HomeDialog()
}
