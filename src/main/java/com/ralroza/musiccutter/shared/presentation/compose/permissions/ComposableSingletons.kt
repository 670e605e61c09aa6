package com.ralroza.musiccutter.shared.presentation.compose.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralroza.musiccutter.R

// Content of the permission rationale sheet; the first argument switches the button text to opening settings.
internal object ComposableSingletons {
    /**
     * Kept as a single val in an object, so every caller shares one lambda instance. True labels
     * the button with the open-settings string and false with the grant string.
     */
    val rationaleSheetContent: @Composable (Boolean, () -> Unit, () -> Unit) -> Unit =
        { openSettings, onGrantTapped, onDismissed ->
            PermissionRationaleSheet(
                grantText = stringResource(if (openSettings) R.string.ph_open_settings else R.string.grant),
                onGrantTapped = onGrantTapped,
                onDismissed = onDismissed
            )
        }
}
