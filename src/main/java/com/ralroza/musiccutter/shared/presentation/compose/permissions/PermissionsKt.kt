/*
 * Runs a runtime-permission flow in Compose. checkPermissions sorts the permissions into
 * AllGranted, RationaleNeeded or SomeDenied, and the private RequestPermissions composable turns
 * that state into a system permission request, a trip to app settings or a rationale sheet. System
 * results come back through rememberPermissionsRequester into handlePermissionResult, which routes
 * them to callbacks that write two remembered states, shouldShowDialog and permissionState.
 * Recomposition reads those states to decide what rationaleInfoContent shows, and the action
 * handlers clear the state before launching or dismissing so the same state is not acted on twice.
 */
package com.ralroza.musiccutter.shared.presentation.compose.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import com.ralroza.musiccutter.shared.presentation.compose.component.launchAppSettings
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberIntentLauncher
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.elrorel.core.kotlin.util.requireArgs
import com.telriro.premiumhelper.util.PermissionRequestTracker
import extensions.findActivity

private fun markShowDialog(shouldShowDialog: MutableState<Boolean>, denied: Array<String>) {
    shouldShowDialog.value = true
}

/**
 * Runs when the app-settings screen returns. It re-checks the permissions instead of reading the
 * activity result, and reports true only if none is still missing.
 */
private fun notifyMissingResult(
    onResult: (Boolean) -> Unit,
    permissions: Array<String>,
    context: Context,
    hasSettingsResult: Boolean
) {
    onResult(permissions.filterNotGranted(context).isEmpty())
}

/**
 * Keeps, in input order, the entries the wrapper reports as not granted. An empty input gives an
 * empty array.
 */
fun Array<String>.filterNotGranted(context: Context): Array<String> {
    return this.filter {
        !PremiumHelperWrapper.isPermissionGranted(context, it)
    }.toTypedArray()
}

/**
 * Keeps the entries for which Android says a rationale should be shown. That is false for a
 * permission never asked and for one denied permanently, so both drop out here.
 */
fun Array<String>.filterRationaleNeeded(activity: Activity): Array<String> {
    return this.filter {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }.toTypedArray()
}

/**
 * A rationale case wins over a plain denial. For example, with A granted, B denied once and C
 * never asked, notGranted is {B, C} and rationale is {B}, so the result is RationaleNeeded({B,
 * C}), which carries every missing permission and not only B.
 */
fun checkPermissions(activity: Activity, permissions: Array<String>): PermissionState {
    val notGranted = permissions.filterNotGranted(activity)
    val rationale = notGranted.filterRationaleNeeded(activity)
    return when {
        rationale.isNotEmpty() -> PermissionState.RationaleNeeded(notGranted.toSet())
        notGranted.isNotEmpty() -> PermissionState.SomeDenied(notGranted.toSet())
        else -> PermissionState.AllGranted
    }
}

/**
 * Example: {A=true, B=false} gives denied [B] and granted [A]. The tracker is told [A, B], then
 * onRationaleNeeded([B]) runs if B needs a rationale, else onPermanentlyDenied([B]). If every
 * permission was denied, the tracker is not told.
 */
fun handlePermissionResult(
    activity: Activity,
    result: Map<String, Boolean>,
    onAllGranted: () -> Unit,
    onRationaleNeeded: (Array<String>) -> Unit,
    onPermanentlyDenied: (Array<String>) -> Unit
) {
    val requested = result.keys.toTypedArray()
    val denied = result.filterValues { !it }.keys.toTypedArray()
    if (denied.isEmpty()) {
        onAllGranted()
        // The tracker gets the whole requested set, and only after onAllGranted has run.
        PermissionRequestTracker(activity.application).onPermissionsRequested(requested)
        return
    }
    val granted = result.filterValues { it }.keys.toTypedArray()
    if (granted.isNotEmpty()) {
        PermissionRequestTracker(activity.application).onPermissionsRequested(requested)
    }
    when {
        denied.filterRationaleNeeded(activity).isNotEmpty() -> onRationaleNeeded(denied)
        denied.isNotEmpty() -> onPermanentlyDenied(denied)
    }
}

@Composable
internal fun rememberPermissionsRequester(
    onAllGranted: () -> Unit,
    onRationaleNeeded: (Array<String>) -> Unit,
    onPermanentlyDenied: (Array<String>) -> Unit
): ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>> {
    // Resolved once per composition. If no activity is found, results are dropped in
    // onPermissionsResult.
    val activity = LocalContext.current.findActivity()
    return rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        onPermissionsResult(activity, onAllGranted, onRationaleNeeded, onPermanentlyDenied, result)
    }
}

private fun onPermissionsResult(
    activity: Activity?,
    onAllGranted: () -> Unit,
    onRationaleNeeded: (Array<String>) -> Unit,
    onPermanentlyDenied: (Array<String>) -> Unit,
    result: Map<String, Boolean>
) {
    if (activity != null) {
        handlePermissionResult(activity, result, onAllGranted, onRationaleNeeded, onPermanentlyDenied)
    }
}

/**
 * Public entry that uses the default rationale sheet.
 */
@Composable
fun RequestPermissions(
    permissions: Array<String>,
    onResult: (Boolean) -> Unit,
    onDismissed: () -> Unit,
    autoRequest: Boolean = true
) {
    RequestPermissions(
        permissions = permissions,
        autoRequest = autoRequest,
        onResult = onResult,
        onDismissed = onDismissed,
        rationaleInfoContent = ComposableSingletons.rationaleSheetContent
    )
}

@Composable
fun RequestPermissions(
    permissions: Array<String>,
    autoRequest: Boolean = true,
    onResult: (Boolean) -> Unit
) {
    // Overload in which dismissing any sheet counts as a denial, so it reports onResult(false).
    RequestPermissions(permissions, onResult, onDismissed = { notifyDenied(onResult) }, autoRequest)
}

@Composable
private fun RequestPermissions(
    permissions: Array<String>,
    autoRequest: Boolean,
    onResult: (Boolean) -> Unit,
    onDismissed: () -> Unit,
    rationaleInfoContent: @Composable (
        openSettings: Boolean,
        onAction: () -> Unit,
        onDismiss: () -> Unit
    ) -> Unit
) {
    val context = LocalContext.current
    // Keyed on the array instance. Arrays compare by identity, so a new array with the same
    // contents still resets both states.
    val shouldShowDialog = remember(permissions) { mutableStateOf(false) }
    val permissionState = remember(permissions) { mutableStateOf<PermissionState?>(null) }
    // These callbacks only write state or call onResult; the UI below reacts to the state on the
    // next recomposition.
    val permissionsRequester = rememberPermissionsRequester(
        onAllGranted = { notifyGranted(onResult) },
        onRationaleNeeded = { setRationaleState(permissionState, it) },
        onPermanentlyDenied = { markShowDialog(shouldShowDialog, it) }
    )
    val settingsLauncher = rememberIntentLauncher {
        notifyMissingResult(onResult, permissions, context, it)
    }
    // Reruns whenever the permissions or autoRequest change, checking the current status again.
    LaunchedEffect(permissions, autoRequest) {
        val activity = context.findActivity() ?: return@LaunchedEffect
        val state = checkPermissions(activity, permissions)
        when {
            // Hand the state to the UI below instead of acting on it directly.
            autoRequest -> permissionState.value = state
            state is PermissionState.AllGranted -> onResult(true)
            // Without autoRequest, a rationale case launches the system request at once with the
            // missing permissions.
            state is PermissionState.RationaleNeeded -> permissionsRequester.launch(state.denied.toTypedArray())
            state is PermissionState.SomeDenied -> settingsLauncher.launchAppSettings(context)
        }
    }
    when {
        // A permanent denial takes precedence over permissionState. The sheet opens with
        // openSettings set to true.
        shouldShowDialog.value -> rationaleInfoContent(
            true,
            { dismissAndOpenSettings(shouldShowDialog, settingsLauncher, context) },
            { dismissWithCallback(shouldShowDialog, onDismissed) }
        )

        else -> when (val state = permissionState.value) {
            is PermissionState.AllGranted -> LaunchedEffect(permissions) {
                // The state is cleared before reporting, so the next recomposition falls to the
                // null branch.
                permissionState.value = null
                onResult(true)
            }

            is PermissionState.SomeDenied -> LaunchedEffect(state.denied) {
                // The state is cleared first so the recomposition that follows does not launch the
                // request again.
                permissionState.value = null
                permissionsRequester.launch(state.denied.toTypedArray())
            }

            is PermissionState.RationaleNeeded -> rationaleInfoContent(
                false,
                { clearAndLaunchRequest(permissionState, permissionsRequester, state) },
                { clearAndDismiss(permissionState, onDismissed) }
            )

            null -> requireArgs()
        }
    }
}

private fun notifyGranted(onResult: (Boolean) -> Unit) {
    onResult(true)
}

private fun notifyDenied(onResult: (Boolean) -> Unit) {
    onResult(false)
}

/**
 * Closes the dialog, then opens app settings. The result returns through settingsLauncher into
 * notifyMissingResult.
 */
private fun dismissAndOpenSettings(
    shouldShowDialog: MutableState<Boolean>,
    settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context
) {
    shouldShowDialog.value = false
    settingsLauncher.launchAppSettings(context)
}

private fun dismissWithCallback(
    shouldShowDialog: MutableState<Boolean>,
    onDismissed: () -> Unit
) {
    shouldShowDialog.value = false
    onDismissed()
}

/**
 * Wraps the denied permissions as RationaleNeeded, which makes the next composition show the
 * rationale sheet.
 */
private fun setRationaleState(
    permissionState: MutableState<PermissionState?>,
    permissions: Array<String>
) {
    permissionState.value = PermissionState.RationaleNeeded(permissions.toSet())
}

private fun clearAndLaunchRequest(
    permissionState: MutableState<PermissionState?>,
    permissionsRequester: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    state: PermissionState
) {
    permissionState.value = null
    // The cast holds because this is only called from the RationaleNeeded branch.
    permissionsRequester.launch((state as PermissionState.RationaleNeeded).denied.toTypedArray())
}

private fun clearAndDismiss(
    permissionState: MutableState<PermissionState?>,
    onDismissed: () -> Unit
) {
    // Clearing the state closes the sheet before the caller is notified.
    permissionState.value = null
    onDismissed()
}
