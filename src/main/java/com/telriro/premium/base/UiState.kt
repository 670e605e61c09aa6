/*
 * State of a screen's data: loading, loaded with a value, or failed with an exception.
 */
package com.telriro.premium.base

sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Success<out T>(val data: T) : UiState<T>
    data class Failure(val exception: Exception) : UiState<Nothing>
}
