/*
 * Helpers for opening other screens from Compose that tell the caller only whether the screen
 * finished with RESULT_OK. The remember functions register a launcher with the matching contract
 * and turn each ActivityResult into a Boolean for onResult. The launch extensions start an Intent
 * or IntentSenderRequest through such a launcher, calling PremiumHelperWrapper first.
 * launchAppSettings goes through launchIntent, so the settings screen is handled the same way.
 */
package com.ralroza.musiccutter.shared.presentation.compose.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper

/**
 * Every launch goes through these wrappers so PremiumHelperWrapper.ignoreNextAppStart() always
 * runs before the other screen opens.
 */
fun ActivityResultLauncher<Intent>.launchIntent(intent: Intent) {
    PremiumHelperWrapper.ignoreNextAppStart()
    launch(intent)
}

fun ActivityResultLauncher<IntentSenderRequest>.launchIntentSender(request: IntentSenderRequest) {
    PremiumHelperWrapper.ignoreNextAppStart()
    launch(request)
}

fun ActivityResultLauncher<Intent>.launchAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The package: scheme URI points the app details settings screen at this app's own entry.
    intent.data = Uri.parse("package:${context.packageName}")
    launchIntent(intent)
}

@Composable
fun rememberIntentLauncher(
    onResult: (Boolean) -> Unit
): ManagedActivityResultLauncher<Intent, ActivityResult> {
    return rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onResult.handleIntentResult(result)
    }
}

private fun ((Boolean) -> Unit).handleIntentResult(result: ActivityResult) {
    // Any other result code, including RESULT_CANCELED when the user backs out, is reported as
    // false, and any Intent data returned with the result is dropped.
    invoke(result.resultCode == Activity.RESULT_OK)
}


@Composable
fun rememberIntentSenderLauncher(
    onResult: (Boolean) -> Unit
): ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult> {
    return rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        onResult.handleIntentSenderResult(result)
    }
}

private fun ((Boolean) -> Unit).handleIntentSenderResult(result: ActivityResult) {
    invoke(result.resultCode == Activity.RESULT_OK)
}
