/*
 * Composes the same ad-plus-content constraint layout as the content variant, but signals changes
 * through a callback instead of publishing constraint snapshots. Each run rebuilds the scope's
 * references, pins the banner ad to the parent's top or bottom and fits the content into the rest.
 * The supplied side effect is scheduled only when the scope's helpers hash after the rebuild
 * differs from the hash before it.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.telriro.ads.banner.BannerType

internal class BannerAdConstraintLayoutHelperContent(
    private val recomposeTrigger: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val sideEffect: () -> Unit,
    private val topAligned: Boolean,
    private val bannerType: BannerType,
    var content: @Composable () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        recomposeTrigger.value = Unit
        // Read before the reset so the comparison covers everything this run rebuilds.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        val (contentRef, adView) = scope.createRefs()
        Box(
            modifier = with(scope) {
                Modifier.constrainAs(contentRef) {
                    if (topAligned) {
                        top.linkTo(adView.bottom)
                        bottom.linkTo(parent.bottom)
                    } else {
                        top.linkTo(parent.top)
                        bottom.linkTo(adView.top)
                    }
                }
            }, contentAlignment = Alignment.TopStart
        ) {
            content()
        }
        BannerAd(
            modifier = with(scope) {
                Modifier.constrainAs(adView) {
                    if (topAligned) {
                        top.linkTo(parent.top)
                    } else {
                        bottom.linkTo(parent.bottom)
                    }
                }
            },
            type = bannerType
        )
        // For example, a hash of 17 before and 42 after schedules the callback to run after
        // commit, while equal values skip it.
        if (scope.helpersHashCode != helpersHashCode) {
            SideEffect(sideEffect)
        }
    }
}
