/*
 * Builds the UI model for audio content by mapping its virtual folders, child directories and
 * audio files separately, handing each mapping the same date formatter and sort.
 */
package com.ralroza.musiccutter.feature.home.presentation

import app.audio.AudioContent
import app.audio.Sort
import java.text.SimpleDateFormat

fun AudioContent.toUiModel(formatter: SimpleDateFormat, sort: Sort): AudioItemContent {
    return AudioItemContent(
        virtualFolders = this.virtualFolders.mapVirtualFolders(formatter, sort),
        childDirs = this.childDirs.mapChildDirs(formatter, sort),
        audioFiles = this.audioFiles.mapAudioFiles(formatter, sort)
    )
}
