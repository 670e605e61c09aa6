/*
 * Shows a banner ad slot on Compose screens. In a preview or inspection context it draws a
 * placeholder box with a faint gradient; otherwise it passes the caller's modifier and banner type
 * on to PhShimmerBannerAdAligned. The banner type defaults to ADAPTIVE_ANCHORED.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telriro.ads.banner.BannerType
import ui.banner.PhShimmerBannerAdAligned

@Composable
fun BannerAd(
    modifier: Modifier = Modifier,
    type: BannerType = BannerType.ADAPTIVE_ANCHORED
) {
    // LocalInspectionMode is true in tooling previews, so the real ad composable is never called
    // there. The placeholder applies the caller's modifier first, then forces full width and a
    // 60dp height.
    if (LocalInspectionMode.current) {
        Text(
            text = "Banner Ad Placeholder", modifier = modifier
                .fillMaxWidth()
                .border(1.dp, Color.Gray)
                .height(60.dp)
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color.Magenta,
                            Color.LightGray,
                            Color.LightGray,
                            Color.Magenta,
                        )
                    ), alpha = 0.2f
                ),
            textAlign = TextAlign.Center,
            fontSize = 60.sp
        )
    } else {
        // Show ad
        PhShimmerBannerAdAligned(modifier = modifier, type = type)
    }
}
