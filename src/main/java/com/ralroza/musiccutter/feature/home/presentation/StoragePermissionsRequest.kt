/*
 * Holds one flag telling whether a storage permission request should show its rationale.
 */
package com.ralroza.musiccutter.feature.home.presentation

data class StoragePermissionsRequest(val showRationale: Boolean)
