/*
 * A reusable ConstraintLayout constraint for Compose. It pins a child to the parent's start and
 * end edges, and to either the parent's top or its bottom depending on anchorToBottom.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.HorizontalAnchorable
import androidx.constraintlayout.compose.VerticalAnchorable

class ParentAnchorConstraint(private val anchorToBottom: Boolean) : (ConstrainScope) -> Unit {

    fun applyConstraints(constrainScope: ConstrainScope) {
        // Only one vertical edge is linked, so the child keeps its own height rather than
        // stretching between top and bottom.
        if (!anchorToBottom) {
            constrainScope.top.linkTo(constrainScope.parent.top)
        }
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        if (anchorToBottom) {
            constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        }
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyConstraints(constrainScope)
    }
}
