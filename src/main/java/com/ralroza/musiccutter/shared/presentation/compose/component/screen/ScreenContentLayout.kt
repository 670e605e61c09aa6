/*
 * Lays out a screen in a ConstraintLayout scope as a content box, which receives a ViewModel and
 * padding, plus a banner ad placed according to bannerAtTop. After rebuilding the constraints, it
 * schedules sideEffectAction only when the scope's helper hash differs from its value before the
 * rebuild.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.ViewModel
import com.ralroza.musiccutter.shared.presentation.compose.component.BannerAd
import com.telriro.ads.banner.BannerType

@Composable
internal fun ScreenContentLayout(
    recomposeTrigger: MutableState<Unit>,
    constraintScope: ConstraintLayoutScope,
    sideEffectAction: () -> Unit,
    bannerAtTop: Boolean,
    bannerType: BannerType,
    content: @Composable (viewModel: ViewModel, contentPaddings: PaddingValues) -> Unit,
    viewModel: ViewModel,
    contentPadding: PaddingValues
) {
    recomposeTrigger.value = Unit
    // Captured before reset so the check at the end compares this pass with the previous one.
    val hashCode = constraintScope.helpersHashCode
    constraintScope.reset()
    val (contentRef, bannerRef) = constraintScope.createRefs()
    with(constraintScope) {
        Box(modifier = Modifier.constrainAs(contentRef) {
            // With bannerAtTop true, the banner ends up at the parent bottom below the content;
            // with false, it sits at the parent top above the content.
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
            // The ViewModel and padding pass straight through; the box applies neither.
            content(viewModel, contentPadding)
        }
        BannerAd(modifier = Modifier.constrainAs(bannerRef) {
            // Both sides are linked to the parent and no width is set, so the banner keeps its own
            // width, centred horizontally.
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
    // SideEffect is composed only on passes where the hash changed, so sideEffectAction runs after
    // those commits alone.
    if (constraintScope.helpersHashCode != hashCode) {
        SideEffect(effect = sideEffectAction)
    }
}
