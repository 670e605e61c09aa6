package com.ralroza.musiccutter.feature.home.presentation

import app.audio.Sort

/**
 * Events the home screen sends up: a new sort order, or an overflow request for one file.
 */
sealed class HomeModal {
  data class SortSelection(val sort: Sort) : HomeModal()

  data class FileOverflow(val item: AudioFileItem) : HomeModal()
}
