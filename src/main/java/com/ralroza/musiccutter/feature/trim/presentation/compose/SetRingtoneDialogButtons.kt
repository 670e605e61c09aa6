/*
 * Draws the tappable tiles of a ringtone dialog, each an icon above a short centered label, both
 * tinted onPrimary. Two wrappers pick the icon and label for the contact and default-ringtone
 * choices. Each passes, as the click action, the setter lambda remembered for the given uri, and
 * that setter reports back through onResult with a PermissionResult.
 */
package com.ralroza.musiccutter.feature.trim.presentation.compose

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.shared.presentation.compose.component.PermissionResult
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberContactRingtoneSetter
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberDefaultRingtoneSetter
import ui.theme.AppTheme

/**
 * A tap runs the contact ringtone setter remembered for this uri.
 */
@Composable
fun SetContactRingtoneDialogButton(
  uri: Uri,
  onResult: (PermissionResult) -> Unit,
) {
  SetRingtoneDialogButton(
    R.drawable.ic_user_tick,
    R.string.choose_contact,
    rememberContactRingtoneSetter(uri, onResult),
  )
}

/**
 * Same tile, but a tap runs the default ringtone setter instead.
 */
@Composable
fun SetDefaultRingtoneDialogButton(
  uri: Uri,
  onResult: (PermissionResult) -> Unit,
) {
  SetRingtoneDialogButton(
    R.drawable.ic_smart_phone,
    R.string.make_default_ringtone_button,
    rememberDefaultRingtoneSetter(uri, onResult),
  )
}

/**
 * Wrapped in AppTheme so the onPrimary tint and bodyMedium style are taken from the app's color
 * scheme and typography.
 */
@Composable
fun SetRingtoneDialogButton(
  @DrawableRes icon: Int,
  @StringRes label: Int,
  onClick: () -> Unit,
) {
  AppTheme {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 24.dp, vertical = 16.dp)
        .clickable { onClick() },
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Image(
        painter = painterResource(icon),
        contentDescription = null,
        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary),
      )
      Spacer(Modifier.height(12.dp))
      Text(
        text = stringResource(label),
        modifier = Modifier.widthIn(max = 80.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
  }
}
