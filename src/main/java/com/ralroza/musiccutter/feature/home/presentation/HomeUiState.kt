/*
 * Holds everything the home screen renders as one snapshot. That includes location, loading and
 * premium flags, the full and search-filtered listings, the active sort, permission prompt state,
 * saved scroll position and any open modal or dialog. initial gives the starting value: loading,
 * at the root, with empty content. Other states are derived from it with copy, as the preview data
 * does.
 */
package com.ralroza.musiccutter.feature.home.presentation

import app.audio.ContentLocation
import app.audio.Sort

data class HomeUiState(
    val loading: Boolean,
    val isPremium: Boolean,
    val currentDir: ContentLocation,
    val areFoldersExpanded: Boolean,
    val filteredContent: AudioItemContent,
    val fullContent: AudioItemContent,
    val searchTerm: String,
    val sort: Sort,
    val storagePermissionsRequest: StoragePermissionsRequest?,
    val showStoragePermissionText: Boolean,
    val scrollIndex: Int,
    val scrollOffset: Int,
    val modal: HomeModal?,
    val dialog: HomeDialog?
) {
    /**
     * Uses equality with ContentLocation.Root, so any other location counts as not at root.
     */
    val isAtRoot: Boolean
        get() = currentDir == ContentLocation.Root

    companion object {
        /**
         * Starts with loading set to true and both content lists set to EMPTY, with no sort chosen
         * by the user yet.
         */
        fun initial(isPremium: Boolean = false) = HomeUiState(
            loading = true,
            isPremium = isPremium,
            currentDir = ContentLocation.Root,
            areFoldersExpanded = true,
            filteredContent = AudioItemContent.EMPTY,
            fullContent = AudioItemContent.EMPTY,
            searchTerm = "",
            sort = Sort.createDefault(),
            storagePermissionsRequest = null,
            showStoragePermissionText = false,
            scrollIndex = 0,
            scrollOffset = 0,
            modal = null,
            dialog = null
        )
    }
}
