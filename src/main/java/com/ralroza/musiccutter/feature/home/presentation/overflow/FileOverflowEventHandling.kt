/*
 * Builds a remembered handler that a file's overflow menu calls with any event: overflow events
 * are handled here, and home events pass up unchanged through bubbleUp. Assigning a contact opens
 * the contact ringtone setter for the item's uri, and its result is turned into a ShowMessage
 * event followed by DialogDismissed, both sent up. Sharing hands the item's audio file, converted
 * by toSoundDetail, to AudioUtils.shareSound with the current activity. Events of any other type
 * are ignored, because the when has no else branch.
 */
package com.ralroza.musiccutter.feature.home.presentation.overflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.audio.toSoundDetail
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem
import com.ralroza.musiccutter.feature.home.presentation.HomeEvent
import com.ralroza.musiccutter.shared.presentation.compose.component.PermissionResult
import com.ralroza.musiccutter.shared.presentation.compose.component.contactResultMessageRes
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberContactRingtoneSetter
import com.ralroza.musiccutter.shared.presentation.utils.AudioUtils
import com.elrorel.core.android.model.StrOrRes
import extensions.currentActivity

@Composable
fun rememberFileOverflowEventHandler(
  item: AudioFileItem,
  bubbleUp: (HomeEvent) -> Unit,
): (Any) -> Unit {
  val activity = currentActivity()
  val onContactResult = remember {
    { message: StrOrRes -> bubbleUp(HomeEvent.ShowMessage(message)) }
  }
  val pickContact = rememberContactRingtoneSetter(
    uri = item.audioFile.uri,
    onResult = remember(bubbleUp) {
      { result: PermissionResult ->
        onContactResult(StrOrRes(result.contactResultMessageRes))
        // Sent after the message, so the dialog closes only once the result has been reported.
        bubbleUp(HomeEvent.DialogDismissed)
      }
    },
  )
  return remember {
    { event: Any ->
      when (event) {
        is OverflowEvent -> when (event) {
          is AssignContactEvent -> pickContact()
          is ShareEvent -> AudioUtils.shareSound(activity, item.audioFile.toSoundDetail())
        }
        is HomeEvent -> bubbleUp(event)
      }
    }
  }
}
