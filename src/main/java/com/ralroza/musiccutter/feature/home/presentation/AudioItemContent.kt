package com.ralroza.musiccutter.feature.home.presentation

import ia.a_2
import ia.b_2

/**
 * Folders and files are held in separate lists so each can be sorted by its own keys.
 */
data class AudioItemContent(
    val virtualFolders: b_2<VirtualAudioDirItem>,
    val childDirs: b_2<AudioDirItem>,
    val audioFiles: b_2<AudioFileItem>
) {
    companion object {
        val EMPTY = AudioItemContent(
            virtualFolders = a_2.a(),
            childDirs = a_2.a(),
            audioFiles = a_2.a()
        )
    }

    /**
     * Content with only audio files, so hasNoFolders() is true.
     */
    constructor(
        files: b_2<AudioFileItem>
    ) : this(
        virtualFolders = a_2.a(),
        childDirs = a_2.a(),
        audioFiles = files
    )

    fun hasNoFolders(): Boolean = virtualFolders.isEmpty() && childDirs.isEmpty()

    /**
     * True only when all three lists are empty.
     */
    fun isEmpty() = hasNoFolders() && audioFiles.isEmpty()
}
