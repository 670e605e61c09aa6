/*
 * Maps each action-layer SnackDuration to its Material3 SnackbarDuration. The when has no else
 * branch, so it must cover every value.
 */
package com.elrorel.common.ui.compose.action

import androidx.compose.material3.SnackbarDuration
import com.elrorel.common.ui.action.SnackDuration

fun SnackDuration.toSnackbarDuration() = when (this) {
    SnackDuration.SHORT -> SnackbarDuration.Short
    SnackDuration.LONG -> SnackbarDuration.Long
    SnackDuration.INDEFINITE -> SnackbarDuration.Indefinite
}
