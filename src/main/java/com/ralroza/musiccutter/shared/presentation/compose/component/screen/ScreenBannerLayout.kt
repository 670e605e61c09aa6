/*
 * Lays out a screen in a ConstraintLayout scope as a content box, which receives a ViewModel and
 * padding, plus a banner ad placed according to bannerAtTop. Each composition rebuilds the refs
 * and constraints. A side effect then clones them into a RawConstraintSet: the first one seeds
 * pendingSet and appliedSet, and later ones are offered to constraintChannel.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.lifecycle.ViewModel
import com.ralroza.musiccutter.shared.presentation.compose.component.BannerAd
import com.telriro.ads.banner.BannerType
import kotlinx.coroutines.channels.Channel

@Composable
internal fun ScreenBannerLayout(
    recomposeTrigger: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    constraintScope: ConstraintLayoutScope,
    constraintChannel: Channel<RawConstraintSet>,
    pendingSet: MutableState<RawConstraintSet?>,
    appliedSet: MutableState<RawConstraintSet?>,
    bannerAtTop: Boolean,
    bannerType: BannerType,
    content: @Composable (viewModel: ViewModel, contentPaddings: PaddingValues) -> Unit,
    viewModel: ViewModel,
    contentPadding: PaddingValues
) {
    // Writing Unit notifies readers of this state only if its mutation policy treats an equal
    // value as a change.
    recomposeTrigger.value = Unit
    // A source already set to anything other than Unknown is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    // Clears the previous pass's declarations so createRefs and the constraints below describe
    // only this pass.
    constraintScope.reset()
    val (contentRef, bannerRef) = constraintScope.createRefs()
    with(constraintScope) {
        Box(modifier = Modifier.constrainAs(contentRef) {
            // With bannerAtTop true, the content runs from the parent top to the banner, which
            // sits at the parent bottom; with false, the banner sits at the top and the content
            // runs below it.
            if (bannerAtTop) {
                top.linkTo(parent.top)
            } else {
                top.linkTo(bannerRef.bottom)
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            if (bannerAtTop) {
                bottom.linkTo(bannerRef.top)
            } else {
                bottom.linkTo(parent.bottom)
            }
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }, contentAlignment = Alignment.TopStart) {
            // contentPadding is only handed on; the box itself applies no padding.
            content(viewModel, contentPadding)
        }
        BannerAd(modifier = Modifier.constrainAs(bannerRef) {
            // Linked on both sides with no width set, the banner keeps its own width and is
            // centred horizontally.
            if (!bannerAtTop) {
                top.linkTo(parent.top)
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            if (bannerAtTop) {
                bottom.linkTo(parent.bottom)
            }
        }, type = bannerType)
    }
    SideEffect {
        // The clone keeps this set intact after the scope is reset on the next pass.
        val rawConstraintSet = RawConstraintSet(constraintScope.containerObject.clone())
        // trySend does not suspend, and a refused send is dropped. Otherwise both states get the
        // same snapshot object.
        if (pendingSet.value != null && appliedSet.value != null) {
            constraintChannel.trySend(rawConstraintSet)
        } else {
            pendingSet.value = rawConstraintSet
            appliedSet.value = pendingSet.value
        }
    }
}
