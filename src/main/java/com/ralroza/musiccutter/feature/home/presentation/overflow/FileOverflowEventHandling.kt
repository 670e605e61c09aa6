package com.ralroza.musiccutter.feature.home.presentation.overflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.audio.AudioFileMapper
import com.ralroza.musiccutter.feature.home.presentation.AudioFileItem
import com.ralroza.musiccutter.feature.home.presentation.HomeEvent
import com.ralroza.musiccutter.shared.presentation.compose.component.PermissionResult
import com.ralroza.musiccutter.shared.presentation.compose.component.contactResultMessage
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberContactRingtoneSetter
import com.ralroza.musiccutter.shared.presentation.utils.AudioUtils
import com.elrorel.core.android.model.StrOrRes
import compose.currentActivity

@Composable
fun rememberFileOverflowEventHandler(
  item: AudioFileItem,
  bubbleUp: (HomeEvent) -> Unit,
): (Any) -> Unit {
  val activity = currentActivity()
  // Contact results reach the screen as ShowMessage events, never shown here directly.
  val onContactResult = remember {
    { message: StrOrRes -> bubbleUp(HomeEvent.ShowMessage(message)) }
  }
  val pickContact = rememberContactRingtoneSetter(
    uri = item.audio.uri,
    onResult = remember(bubbleUp) {
      { result: PermissionResult ->
        onContactResult(StrOrRes(contactResultMessage(result)))
        // Dismiss only after the result message has been bubbled up, so the outcome is still
        // reported.
        bubbleUp(HomeEvent.DialogDismissed)
      }
    },
  )
  // Built once for this call site; it keeps the item, activity and pickContact of the first
  // composition. Events that are neither OverflowEvent nor HomeEvent are ignored.
  return remember {
    { event: Any ->
      when (event) {
        is OverflowEvent -> when (event) {
          is AssignContactEvent -> pickContact()
          is ShareEvent -> AudioUtils.shareSound(activity, AudioFileMapper
            .toSoundDetail(item.audio))
        }
        is HomeEvent -> bubbleUp(event)
      }
    }
  }
}
