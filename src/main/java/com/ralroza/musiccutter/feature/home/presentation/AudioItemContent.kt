package com.ralroza.musiccutter.feature.home.presentation

import kotlinx.collections.immutable.ImmutableList as b_2
import kotlinx.collections.immutable.persistentListOf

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
            virtualFolders = persistentListOf(),
            childDirs = persistentListOf(),
            audioFiles = persistentListOf()
        )
    }

    /**
     * Content with only audio files, so hasNoFolders() is true.
     */
    constructor(
        files: b_2<AudioFileItem>
    ) : this(
        virtualFolders = persistentListOf(),
        childDirs = persistentListOf(),
        audioFiles = files
    )

    fun hasNoFolders(): Boolean = virtualFolders.isEmpty() && childDirs.isEmpty()

    /**
     * True only when all three lists are empty.
     */
    fun isEmpty() = hasNoFolders() && audioFiles.isEmpty()
}
