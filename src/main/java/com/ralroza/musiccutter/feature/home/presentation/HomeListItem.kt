/*
 * Sealed, so when-expressions over list rows must cover every subtype.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.Immutable

@Immutable
sealed interface HomeListItem
