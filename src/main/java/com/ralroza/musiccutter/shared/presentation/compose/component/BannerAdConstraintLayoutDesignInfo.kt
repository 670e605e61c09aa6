/*
 * Semantics block that registers the held measurer as the layout's design info provider each time
 * this block is applied to the semantics.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.setDesignInfoProvider

internal class BannerAdConstraintLayoutDesignInfo(
    private val measurer: Measurer2
) : (SemanticsPropertyReceiver) -> Unit {

    override operator fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.setDesignInfoProvider(measurer)
    }
}
