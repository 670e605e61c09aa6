/*
 * Three outcomes of a permission check; both denial cases carry the set of denied permission
 * strings.
 */
package com.ralroza.musiccutter.shared.presentation.compose.permissions

sealed class PermissionState {
    data object AllGranted : PermissionState()
    data class RationaleNeeded(val denied: Set<String>) : PermissionState()
    data class SomeDenied(val denied: Set<String>) : PermissionState()
}
