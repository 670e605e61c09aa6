/*
 * Flips the boolean state so its readers recompose, and marks the inline constraint set dirty so
 * the next measure reapplies the constraints.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class ToggleDirtyAction(
    private val flag: MutableState<Boolean>,
    private val dsl: ConstraintSetForInlineDsl,
) : Function0<Unit> {
    override fun invoke() {
        flag.value = !flag.value
        dsl.setKnownDirty(true)
    }
}
