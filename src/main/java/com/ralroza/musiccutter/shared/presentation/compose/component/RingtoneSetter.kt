/*
 * Builds two Compose-remembered actions that apply an audio Uri as a ringtone, one for a picked
 * contact and one as the device default, and reports each outcome through a PermissionResult
 * callback. The contact path checks permissions and, if they are missing, sets state that shows a
 * request dialog. It then launches the contact picker and writes the contact's ringtone column on
 * the IO dispatcher. The default path needs write-settings access; without it, it opens the system
 * settings screen, and that launcher's callback rechecks access and finishes the work. Two
 * extension properties map a PermissionResult to a string resource for display.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.shared.presentation.compose.permissions.RequestPermissions
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.elrorel.core.kotlin.util.requireArgs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger
import permissions.AppPermissions
import extensions.currentActivity

@Composable
fun rememberContactRingtoneSetter(
    uri: Uri,
    onResult: (PermissionResult) -> Unit
): () -> Unit {
    val context = LocalContext.current
    val activity = currentActivity()
    val coroutineScope = rememberCoroutineScope()
    // Controls whether RequestPermissions is composed; the returned action sets it, and both
    // dialog callbacks clear it, so the dialog leaves the composition after one answer.
    var showPermissionDialog by remember { mutableStateOf(false) }

    val selectContact = rememberLauncherForActivityResult(
        ActivityResultContracts.PickContact()
    ) { contactUri: Uri? ->
        contactUri?.let {
            // The update runs in a coroutine tied to this composition, so leaving the screen
            // cancels a pending write; cancelling the picker yields a null Uri and reports nothing
            // at all.
            coroutineScope.launch {
                val success = setContactRingtone(context, it, uri)
                // An interstitial is shown only after a successful write and only when the host is
                // an AppCompatActivity.
                if (success) {
                    (activity as? AppCompatActivity)?.let { act ->
                        PremiumHelperWrapper.showInterstitial(act)
                    }
                    onResult(PermissionResult.Success)
                } else {
                    onResult(PermissionResult.Failure(permissionsNeeded = false))
                }
            }
        }
    }

    if (showPermissionDialog) {
        RequestPermissions(
            permissions = AppPermissions.ringtonePermissions(),
            onResult = { allGranted ->
                if (allGranted) {
                    // Permissions granted in the dialog chain straight into the contact picker, so
                    // the user does not have to trigger the action a second time.
                    selectContact.launch(null)
                } else {
                    onResult(PermissionResult.Failure(permissionsNeeded = true))
                }
                showPermissionDialog = false
            },
            onDismissed = {
                onResult(PermissionResult.Failure(permissionsNeeded = true))
                showPermissionDialog = false
            }
        )
    }

    return remember {
        {
            // When permissions are already held, the dialog is skipped and the picker opens
            // directly.
            if (!AppPermissions.hasPermissions(context)) {
                showPermissionDialog = true
            } else {
                selectContact.launch(null)
            }
        }
    }
}

/**
 * Returns true only when the resolver reports at least one updated row, so a picked contact that
 * matches no row gives false.
 */
private suspend fun setContactRingtone(context: Context, contactUri: Uri, ringtoneUri: Uri): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            val values = ContentValues().apply {
                put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString())
            }
            context.contentResolver.update(contactUri, values, null, null) > 0
        } catch (e: Exception) {
            Logger.e(e, "Failed to set contact ringtone")
            // In a cancelled coroutine this throws CancellationException instead of returning
            // false, so cancellation is not reported to the caller as a failed write.
            coroutineContext.ensureActive()
            false
        }
    }
}

@Composable
fun rememberDefaultRingtoneSetter(
    uri: Uri,
    onResult: (PermissionResult) -> Unit
): () -> Unit {
    val activity = currentActivity()

    // Runs when the write-settings screen returns; its Boolean argument is ignored because access
    // is rechecked with canWrite.
    val onWriteSettingsResult = remember(activity, uri, onResult) {
        { _: Boolean ->
            val hasPermission = Settings.System.canWrite(activity)
            if (hasPermission) {
                // A null activity counts as a plain failure, not as missing permission.
                val success = activity?.let { setDefaultRingtone(it, uri) } == true
                onResult(if (success) PermissionResult.Success else PermissionResult.Failure(permissionsNeeded = false))
            } else {
                onResult(PermissionResult.Failure(permissionsNeeded = true))
            }
            Unit
        }
    }

    val writeSettingsLauncher = rememberIntentLauncher(onWriteSettingsResult)

    // Keyed on what it uses, so this lambda always sets the current uri and reports to the current
    // onResult.
    return remember(activity, writeSettingsLauncher, uri, onResult) {
        {
            when (trySetDefaultRingtone(activity, writeSettingsLauncher, uri)) {
                true -> onResult(PermissionResult.Success)
                false -> onResult(PermissionResult.Failure(permissionsNeeded = false))
                // The write-settings screen was opened; its launcher callback reports the result
                null -> requireArgs()
            }
            Unit
        }
    }
}

/**
 * Three-way result: false when there is no activity or the write failed, null when the settings
 * screen was launched and the outcome arrives later through the launcher, and the write's outcome
 * otherwise.
 */
private fun trySetDefaultRingtone(
    activity: Activity?,
    writeSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    ringtoneUri: Uri
): Boolean? = when {
    activity == null -> false
    !Settings.System.canWrite(activity) -> {
        val intent = Intent()
            .createWriteSettingsIntent(activity.packageName)
        writeSettingsLauncher.launchIntent(intent)
        null
    }
    else -> setDefaultRingtone(activity, ringtoneUri)
}

/**
 * Mutates the receiver and returns it, so it chains on a fresh Intent(); the data becomes
 * "package:" followed by the given name, which points the settings screen at that app.
 */
fun Intent.createWriteSettingsIntent(packageName: String): Intent {
    action = Settings.ACTION_MANAGE_WRITE_SETTINGS
    data = Uri.parse("package:$packageName")
    return this
}

/**
 * Any exception from the system call is logged and becomes false; true means only that no
 * exception was thrown, not that the value was read back.
 */
private fun setDefaultRingtone(context: Context, ringtoneUri: Uri): Boolean = try {
    RingtoneManager.setActualDefaultRingtoneUri(
        context,
        RingtoneManager.TYPE_RINGTONE,
        ringtoneUri
    )
    true
} catch (e: Exception) {
    Logger.e(e, "Failed to set default ringtone")
    false
}

/**
 * Failure maps to the permission message when permissionsNeeded is true, otherwise to read_error;
 * for example, a contact update touching zero rows gives Failure(false), which shows read_error.
 */
val PermissionResult.contactResultMessageRes: Int
    get() = when (this) {
        PermissionResult.Success -> R.string.msg_success_contact_ringtone
        is PermissionResult.Failure -> {
            if (permissionsNeeded) {
                R.string.need_permission_msg
            } else {
                R.string.read_error
            }
        }
    }

/**
 * Same mapping as the contact message; only the success string differs.
 */
val PermissionResult.defaultResultMessageRes: Int
    get() = when (this) {
        PermissionResult.Success -> R.string.msg_success_default_ringtone
        is PermissionResult.Failure -> {
            if (permissionsNeeded) {
                R.string.need_permission_msg
            } else {
                R.string.read_error
            }
        }
    }
