/*
 * Semantics block that attaches the Measurer2 to the node as its design info provider, exposing
 * the measurer's layout information through semantics.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.setDesignInfoProvider

class DesignInfoSetter(
    private val measurer: Measurer2,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.setDesignInfoProvider(measurer)
    }
}
