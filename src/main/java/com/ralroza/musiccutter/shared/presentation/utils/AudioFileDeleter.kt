/*
 * Deletes an audio file's disk file and its content-resolver entry, choosing the route by Android
 * version. On R, a system delete-confirmation request for the uri is launched. On Q, a direct
 * delete is tried first, and a recoverable refusal becomes a user-approval request. Below Q, the
 * file and the row are removed at once. Results reach the caller through onResult. On the launched
 * routes, onResult fires only on failure; a successful launch calls nothing.
 */
package com.ralroza.musiccutter.shared.presentation.utils

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import app.audio.AudioFile
import com.ralroza.musiccutter.shared.presentation.compose.component.launchIntentSender
import java.io.File

fun AudioFile.deleteAudioFile(
    context: Context
): Boolean {
    val file = File(path)
    // A missing file is not an error. Only a failed delete of an existing file returns false, and
    // the resolver row is then left in place.
    if (file.exists() && !file.delete()) return false
    // The count of deleted rows is ignored, so true is returned even when no row matched the uri.
    context.contentResolver.delete(uri, null, null)
    return true
}

fun Activity.deleteAudioFileWithPermission(
    audioFile: AudioFile,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    onResult: (Boolean) -> Unit
) {
    // R is tested first, so the Q branch runs only when isAtLeastAndroidR is false.
    when {
        AudioUtils.isAtLeastAndroidR() -> {
            requestDeletePermissionR(audioFile, launcher, onResult)
        }

        AudioUtils.isAtLeastAndroidQ() -> {
            requestDeletePermissionQ(audioFile, launcher, onResult)
        }

        else -> {
            if (audioFile.deleteAudioFile(this)) {
                onResult(true)
            } else {
                onResult(false)
            }
        }
    }
}

@RequiresApi(Build.VERSION_CODES.Q)
fun Activity.requestDeletePermissionQ(
    audioFile: AudioFile,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    onResult: (Boolean) -> Unit
) {
    // A null request means the file is deleted, and nothing is launched; a refusal is a failure.
    val request = try {
        audioFile.createRecoverableDeleteRequest(this)
    } catch (e: SecurityException) {
        onResult(false)
        return
    } ?: run {
        onResult(true)
        return
    }
    try {
        // After a successful launch, onResult is not called here.
        launcher.launchIntentSender(request)
    } catch (e: Exception) {
        onResult(false)
    }
}


@RequiresApi(Build.VERSION_CODES.R)
fun Activity.requestDeletePermissionR(
    audioFile: AudioFile,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    onResult: (Boolean) -> Unit
) {
    try {
        // No direct delete is tried on this route; the system confirmation for the listed uri is
        // always requested. The file at path is not removed separately.
        val pendingIntent = MediaStore.createDeleteRequest(contentResolver, listOf(audioFile.uri))
        val request = IntentSenderRequest.Builder(pendingIntent.intentSender).build()
        launcher.launchIntentSender(request)
    } catch (e: Exception) {
        onResult(false)
    }
}

/**
 * Attempts a direct delete. Only a RecoverableSecurityException produces a request for its
 * user-action intent. A successful delete returns null, and any other exception propagates.
 */
fun AudioFile.createRecoverableDeleteRequest(context: Context): IntentSenderRequest? {
    try {
        context.contentResolver.delete(uri, null, null)
    } catch (e: SecurityException) {
        if (AudioUtils.isAtLeastAndroidQ() && e is RecoverableSecurityException) {
            val pendingIntent = e.userAction.actionIntent
            return IntentSenderRequest.Builder(pendingIntent.intentSender).build()
        }
        throw e
    }
    return null
}
