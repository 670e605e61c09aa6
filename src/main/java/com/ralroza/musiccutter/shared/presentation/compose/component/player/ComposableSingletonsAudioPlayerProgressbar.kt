/*
 * Holds one composable slider-content lambda that draws nothing, so callers pass the same instance
 * on every recomposition.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component.player

import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAudioPlayerProgressbar {
    // Empty slider content
    val sliderContentLambda: @Composable (SliderState) -> Unit = { }
}
