package com.ralroza.musiccutter.feature.home.presentation

import app.audio.Sort

/**
 * SortSelected may carry null, but SortSelectionConfirmed always holds a concrete sort.
 */
sealed class SortAction : HomeEvent() {
    /**
     * A sort was selected.
     *
     * @param sort The selected sort, may be `null`.
     */
    data class SortSelected(val sort: Sort?) : SortAction()

    /**
     * The sort selection was confirmed.
     *
     * @param sort The confirmed sort.
     */
    data class SortSelectionConfirmed(val sort: Sort) : SortAction()
}
