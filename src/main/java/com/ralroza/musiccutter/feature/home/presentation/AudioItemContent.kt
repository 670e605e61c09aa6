/*
 * Holds the three lists a home listing shows: virtual folders, child directories and audio files.
 * EMPTY and the files-only constructor give ready-made values with no folders. hasNoFolders and
 * isEmpty let callers tell apart "only files" from "nothing at all".
 */
package com.ralroza.musiccutter.feature.home.presentation

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class AudioItemContent(
    val virtualFolders: ImmutableList<VirtualAudioDirItem>,
    val childDirs: ImmutableList<AudioDirItem>,
    val audioFiles: ImmutableList<AudioFileItem>
) {
    companion object {
        val EMPTY = AudioItemContent(
            virtualFolders = persistentListOf(),
            childDirs = persistentListOf(),
            audioFiles = persistentListOf()
        )
    }

    /**
     * Builds content holding only audio files, as for a listing with no folder rows.
     */
    constructor(
        files: ImmutableList<AudioFileItem>
    ) : this(
        virtualFolders = persistentListOf(),
        childDirs = persistentListOf(),
        audioFiles = files
    )

    fun hasNoFolders(): Boolean = virtualFolders.isEmpty() && childDirs.isEmpty()

    /**
     * True only when all three lists are empty. A listing with files but no folders still returns
     * false here.
     */
    fun isEmpty() = hasNoFolders() && audioFiles.isEmpty()
}
