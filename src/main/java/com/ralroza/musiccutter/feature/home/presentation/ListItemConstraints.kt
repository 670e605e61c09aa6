/*
 * Constrains the list to fill the space beside the banner. The list spans the parent's width and
 * stretches from the parent edge on one side to the banner edge on the other.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ListItemConstraints(
    private val bannerAtBottom: Boolean,
    private val bannerRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            if (bannerAtBottom) {
                top.linkTo(parent.top)
            } else {
                top.linkTo(bannerRef.bottom)
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            if (bannerAtBottom) {
                bottom.linkTo(bannerRef.top)
            } else {
                bottom.linkTo(parent.bottom)
            }
            // fillToConstraints makes the size follow the linked edges; for example, with the
            // banner at the bottom, the height runs from the parent top to bannerRef.top.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }
    }
}
