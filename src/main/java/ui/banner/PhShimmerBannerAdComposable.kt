package ui.banner

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView

import com.telriro.ads.banner.BannerType
import com.telriro.ads.banner.PhShimmerBannerAdView

/**
 * A Composable that displays a PremiumHelper shimmer banner ad by wrapping
 * a [PhShimmerBannerAdView] in an [AndroidView].
 *
 * @param modifier Modifier for customizing the ad view's layout on the Compose side.
 * @param type The BannerType used to render the PremiumHelper banner.
 * @param loadingLayout1 The first loading color passed to the banner view (white by default).
 * @param loadingLayout2 The second loading color passed to the banner view (light gray by default).
 */
@Composable
fun PhShimmerBannerAd(
    modifier: Modifier = Modifier,
    type: BannerType = BannerType.ADAPTIVE_ANCHORED,
    loadingLayout1: Color = Color.White,
    loadingLayout2: Color = Color.LightGray
) {
    // Determine width modifier based on banner type
    // For ADAPTIVE and ADAPTIVE_ANCHORED, fill the available width
    // For all other types, wrap content
    val typeBasedModifier = remember(type) {
        // Recomputed only when type changes, because of remember(type).
        when (type) {
            BannerType.ADAPTIVE_ANCHORED, BannerType.ADAPTIVE -> Modifier.fillMaxWidth()
            else -> Modifier.wrapContentWidth()
        }
    }

    // The factory runs only when the view is first created, so later changes to type or colors do
    // not reach an existing banner view.
    AndroidView(
        factory = { context ->
            createBannerView(
                loadingLayout1 = loadingLayout1,
                loadingLayout2 = loadingLayout2,
                type = type,
                context = context
            )
        },
        modifier = modifier then typeBasedModifier
    )
}

// Places the banner in a Box with the given alignment; horizontally centered
// alignments make the Box fill the available width by default.
@Composable
fun PhShimmerBannerAdAligned(
    alignment: Alignment = Alignment.Center,
    modifier: Modifier = alignment.modifier,
    type: BannerType = BannerType.ADAPTIVE_ANCHORED,
    loadingLayout1: Color = Color.White,
    loadingLayout2: Color = Color.LightGray
) {
    Box(
        modifier = modifier,
        contentAlignment = alignment
    ) {
        // Gets a plain Modifier; the caller's modifier sizes the surrounding Box instead.
        PhShimmerBannerAd(
            modifier = Modifier,
            type = type,
            loadingLayout1 = loadingLayout1,
            loadingLayout2 = loadingLayout2
        )
    }
}

/**
 * The view takes ARGB ints, so Compose colors are converted with toArgb.
 */
private fun createBannerView(
    loadingLayout1: Color,
    loadingLayout2: Color,
    type: BannerType,
    context: Context
) = PhShimmerBannerAdView(
    context = context,
    loadingLayout1 = loadingLayout1.toArgb(),
    loadingLayout2 = loadingLayout2.toArgb(),
    type = type
)

/**
 * Only Center, TopCenter and BottomCenter fill the width; any other alignment, such as
 * Alignment.CenterStart, adds nothing and the Box wraps its content.
 */
val Alignment.modifier: Modifier
    get() {
        return when (this) {
            Alignment.Center, Alignment.BottomCenter, Alignment.TopCenter -> Modifier.fillMaxWidth()
            else -> Modifier
        }
    }
