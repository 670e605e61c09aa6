/*
 * Callback that flips the shared boolean state and flags the constraint set as known dirty on
 * every call, so both changes always happen together.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class BannerAdConstraintLayoutToggle(
    private val toggleState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {

    override operator fun invoke() {
        toggleState.value = !toggleState.value
        constraintSet.knownDirty = true
    }
}
