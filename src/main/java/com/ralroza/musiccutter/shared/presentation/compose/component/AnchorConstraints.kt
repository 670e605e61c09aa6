/*
 * Provides a ConstraintLayout constraint block that stretches a composable across the parent's
 * full width and vertically between one parent edge and an anchor reference, so it fills the space
 * either above or below that anchor.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Implements the ConstrainScope function type, so an instance can be passed wherever a constraint
 * lambda is expected.
 */
class AnchorConstraints(
    private val topAligned: Boolean,
    private val anchor: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(ref: ConstrainScope) {
        applyConstraints(ref)
    }

    private fun applyConstraints(
        ref: ConstrainScope
    ) {
        // When topAligned is true, the element spans from the parent top to the anchor top;
        // otherwise it spans from the anchor bottom to the parent bottom. fillToConstraints makes
        // both dimensions take exactly the linked span.
        with(ref) {
            // top linkTo
            if (topAligned) top.linkTo(parent.top) else top.linkTo(anchor.bottom)
            // start linkTo
            start.linkTo(parent.start)
            // end linkTo
            end.linkTo(parent.end)
            // bottom linkTo
            if (topAligned) bottom.linkTo(anchor.top) else bottom.linkTo(parent.bottom)

            // width
            width = Dimension.fillToConstraints
            // height
            height = Dimension.fillToConstraints
        }
    }
}
