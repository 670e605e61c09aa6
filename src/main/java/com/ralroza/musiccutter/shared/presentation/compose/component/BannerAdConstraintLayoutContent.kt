/*
 * Composes a constraint layout body that stacks a banner ad with caller content and publishes the
 * resulting constraints after each commit. Each run rebuilds the scope's two references, pins the
 * ad to the parent's top or bottom edge and fits the content into the remaining space. The first
 * snapshot fills both shared constraint-set states, and later ones go to the channel.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.telriro.ads.banner.BannerType
import kotlinx.coroutines.channels.Channel

internal class BannerAdConstraintLayoutContent(
    private val channel: Channel<RawConstraintSet>,
    private val recomposeTrigger: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val topAligned: Boolean,
    private val bannerType: BannerType,
    private val constraintSet: MutableState<RawConstraintSet?>,
    private val cachedSet: MutableState<RawConstraintSet?>,
    private val compositionSource: Ref<CompositionSource>,
    var content: @Composable () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Assigned on every run so readers of this state are invalidated together with this
        // content.
        recomposeTrigger.value = Unit
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Cleared before the refs are created so each pass builds its constraints from scratch
        // instead of adding to the last pass's.
        scope.reset()
        val (contentRef, adView) = scope.createRefs()
        Box(
            modifier = with(scope) {
                Modifier.constrainAs(contentRef) {
                    // When top-aligned, the content spans from the ad's bottom to the parent's
                    // bottom; otherwise from the parent's top to the ad's top.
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
        SideEffect {
            // Cloned so the next reset of the scope cannot change this snapshot after it is handed
            // out.
            val currentSet =
                RawConstraintSet(
                    scope.containerObject.clone()
                )
            if (constraintSet.value == null || cachedSet.value == null) {
                constraintSet.value = currentSet
                cachedSet.value = constraintSet.value
            } else {
                // The trySend result is ignored, so a snapshot the channel does not accept is
                // dropped.
                channel.trySend(currentSet)
            }
        }
    }
}
