/*
 * Defines the two overflow menu actions, assign contact and share, each carrying its file item.
 */
package com.ralroza.musiccutter.feature.home.presentation.overflow

import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem

sealed interface OverflowEvent

data class AssignContactEvent(val item: AudioFileItem) : OverflowEvent

data class ShareEvent(val item: AudioFileItem) : OverflowEvent
