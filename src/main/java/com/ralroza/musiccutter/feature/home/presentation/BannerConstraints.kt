/*
 * Sets the banner's constraints: it spans the parent's start and end and is pinned to the parent's
 * top or bottom edge, depending on bannerAtBottom.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.constraintlayout.compose.ConstrainScope

class BannerConstraints(
    private val bannerAtBottom: Boolean,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            if (!bannerAtBottom) {
                top.linkTo(parent.top)
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            if (bannerAtBottom) {
                bottom.linkTo(parent.bottom)
            }
        }
    }
}
