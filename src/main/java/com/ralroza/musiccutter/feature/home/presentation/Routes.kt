/*
 * Holds a single route without arguments, Home, as a serializable data object.
 */
package com.ralroza.musiccutter.feature.home.presentation

import kotlinx.serialization.Serializable

/**
 * The app's navigation destinations.
 */
object Routes {
    @Serializable
    data object Home
}
