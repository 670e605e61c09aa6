package com.ralroza.musiccutter.feature.home.presentation.overflow

/**
 * Marker for file overflow actions; rememberFileOverflowEventHandler must have a branch for every
 * subtype.
 */
sealed interface OverflowEvent
