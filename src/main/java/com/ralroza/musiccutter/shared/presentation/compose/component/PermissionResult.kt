/*
 * The outcome of a permission request: either Success, or a Failure that carries a
 * permissionsNeeded flag.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

sealed class PermissionResult {
    data object Success : PermissionResult()
    data class Failure(
        val permissionsNeeded: Boolean,
    ) : PermissionResult()

    fun isSuccess() = this is Success
}
