/*
 * Closed set of inputs the home screen reports, covering lifecycle, storage permission requests
 * and results, dialog and modal dismissal, search, sorting and taps on audio items and their
 * options. Objects mark signals with no payload, while data classes carry the item, path, flag or
 * text the handler needs. A when expression over it must cover every subclass, so adding an event
 * forces each such handler to deal with it.
 */
package com.ralroza.musiccutter.feature.home.presentation

import app.audio.Named
import com.elrorel.core.android.model.StrOrRes

sealed class HomeEvent {
    data object Started : HomeEvent()
    /**
     * Holds the list's scroll position as an item index plus an offset.
     */
    data class Stopped(val scrollIndex: Int, val scrollOffset: Int) : HomeEvent()
    /**
     * showRationale defaults to true, so a bare RequestStoragePermissions() asks with the
     * rationale flag set.
     */
    data class RequestStoragePermissions(val showRationale: Boolean = true) : HomeEvent()
    data object BackPressed : HomeEvent()
    data object DrawerMenuButtonTapped : HomeEvent()
    data object DialogDismissed : HomeEvent()
    data object ModalDismissed : HomeEvent()
    data object FoldersItemTapped : HomeEvent()
    data object SortTapped : HomeEvent()
    data class ShowMessage(val message: StrOrRes) : HomeEvent()
    /**
     * The item is nullable, so whoever handles this must accept a tap with no Named attached.
     */
    data class AudioItemTapped(val item: Named?) : HomeEvent()
    /**
     * The path may be null too, as with AudioItemTapped.
     */
    data class AudioPathTapped(val path: String?) : HomeEvent()
    data class AudioItemMoreOptionsTapped(val item: AudioFileItem) : HomeEvent()
    data class SearchTermChanged(val searchTerm: String) : HomeEvent()
    data class StoragePermissionsRequestFinished(val granted: Boolean) : HomeEvent()
    data class SetRingtoneDefaultTapped(val item: AudioFileItem) : HomeEvent()
    data class ShowDetailsTapped(val item: AudioFileItem) : HomeEvent()
    /**
     * One event covers both outcomes, pairing the item with whether its deletion succeeded.
     */
    data class FileDeleted(val item: AudioFileItem, val success: Boolean) : HomeEvent()
    data class DeleteFileTapped(val item: AudioFileItem) : HomeEvent()
}
