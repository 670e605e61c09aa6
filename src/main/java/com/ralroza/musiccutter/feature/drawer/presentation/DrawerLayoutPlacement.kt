/*
 * Places the drawer's children by passing the measurables and their placeables from the measure
 * pass to the measurer's performLayout.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

internal fun Measurer2.placeDrawerLayout(
    measurables: List<Measurable>,
    placeables: Map<Measurable, Placeable>,
    scope: Placeable.PlacementScope
) {
    performLayout(scope, measurables, placeables)
}
