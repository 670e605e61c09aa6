/*
 * Measures the constraint layout children by delegating to Measurer2 with the inline constraint
 * DSL. It then reports the measured content size and leaves placement to
 * ConstraintPlacementLambda. The placeables map is filled during measurement and handed to the
 * placement step, so both steps work over the same measurables.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class ConstraintMeasurePolicy(
    private val beforeMeasureState: MutableState<*>,
    private val measurer: Measurer2,
    private val dsl: ConstraintSetForInlineDsl,
    private val optimizationFlags: Int,
    private val afterMeasureState: MutableState<*>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val placeables = mutableMapOf<Measurable, Placeable>()
        // Read only so that a change of this state triggers remeasurement
        beforeMeasureState.value
        // performMeasure fills placeables as a side effect and returns the layout's own size,
        // which becomes this node's width and height.
        val contentSize: IntSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            dsl,
            measurables,
            placeables,
            optimizationFlags,
        )
        // Also read only for its snapshot dependency, after measuring, so writes to this state
        // trigger remeasurement too.
        afterMeasureState.value
        return layout(
            width = contentSize.width,
            height = contentSize.height,
            placementBlock = ConstraintPlacementLambda(measurer, measurables, placeables),
        )
    }
}
