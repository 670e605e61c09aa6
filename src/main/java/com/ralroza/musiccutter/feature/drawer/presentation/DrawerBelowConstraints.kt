/*
 * Supplies a reusable constraint lambda for ConstraintLayout; invoke forwards to applyConstraints,
 * so an instance can go straight into a constrain call.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

// Places the item between the bottom of the given reference and the parent's bottom.
class DrawerBelowConstraints(private val reference: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        // No width or height is set, so the item keeps its default size inside these links.
        constrainScope.top.linkTo(reference.bottom)
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyConstraints(constrainScope)
    }
}
