/*
 * Shows a modal bottom sheet that asks for a permission, with a centered title, a message and a
 * full-width grant button. PermissionRationaleSheet places PermissionRationaleContent in the sheet
 * and gives it a grant callback that animates the sheet closed before calling onGrantTapped.
 * Dismissing the sheet any other way goes to onDismissed.
 */
package com.ralroza.musiccutter.shared.presentation.compose.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralroza.musiccutter.R
import app.button.ActionButtons
import kotlinx.coroutines.launch

/**
 * Stateless body that only calls onGrant, so it can also be used outside a sheet. The title always
 * comes from the need_permission resource, while the message and button label default to resources
 * and can be overridden.
 */
@Composable
fun PermissionRationaleContent(
    grantText: String = stringResource(R.string.grant),
    message: String = stringResource(R.string.need_permission_msg),
    onGrant: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.need_permission),
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        ActionButtons.Primary(
            text = grantText,
            onClick = onGrant,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
        )
        // The bottom spacer keeps the button clear of the sheet's lower edge.
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
fun PermissionRationaleSheet(
    grantText: String = stringResource(R.string.grant),
    message: String = stringResource(R.string.need_permission_msg),
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    onGrantTapped: () -> Unit,
    onDismissed: () -> Unit,
) {
    // This scope is tied to the composition, so a hide still running is cancelled if the sheet
    // leaves it.
    val scope = rememberCoroutineScope()
    // Hide the sheet first, then report the grant tap
    val onGrant: () -> Unit = remember {
        {
            scope.launch {
                // hide suspends until the animation ends, so onGrantTapped runs only after the
                // sheet is closed. If the coroutine is cancelled during hide, onGrantTapped never
                // runs.
                sheetState.hide()
                onGrantTapped()
            }
        }
    }
    // With the default skipPartiallyExpanded state the sheet opens fully, and the 60dp top padding
    // keeps it below the top of the screen.
    ModalBottomSheet(
        onDismissRequest = onDismissed,
        modifier = Modifier.padding(top = 60.dp),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        PermissionRationaleContent(
            grantText = grantText,
            message = message,
            onGrant = onGrant,
        )
    }
}
