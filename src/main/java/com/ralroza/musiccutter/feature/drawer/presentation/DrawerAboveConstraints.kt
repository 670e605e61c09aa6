/*
 * Builds a ConstraintLayout constraint block that can be passed wherever a (ConstrainScope) ->
 * Unit lambda is expected, because invoke just forwards to applyConstraints.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

// Fills the area between the parent's top and the top of the given reference.
class DrawerAboveConstraints(private val reference: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.bottom.linkTo(reference.top)
        // Both sizes use fillToConstraints, so the item stretches to the four links above instead
        // of being centred between them at its own size.
        constrainScope.width = Dimension.fillToConstraints
        constrainScope.height = Dimension.fillToConstraints
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyConstraints(constrainScope)
    }
}
