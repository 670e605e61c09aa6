/*
 * Sealed, so a when over it is exhaustive. Each case carries only what its modal shows.
 */
package com.ralroza.musiccutter.feature.home.presentation

import app.audio.Sort

/**
 * The home screen's modal: the sort selection, or the overflow sheet of one file.
 */
sealed class HomeModal {
  data class SortSelection(val sort: Sort) : HomeModal()

  data class FileOverflow(val item: AudioFileItem) : HomeModal()
}
