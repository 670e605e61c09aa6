/*
 * Shows snackbars from a SnackbarHostState as rounded cards whose colors and optional icon come
 * from a StateOwner carried in the visuals' extra field. CustomSnackbar hands each SnackbarData to
 * CustomSnackbarContent, which pulls out the message and owner and passes them to SnackbarRow. The
 * MessageType color extensions map a type to theme colors, and the icon's hasBorder flag swaps the
 * tint and circle colors. Modifier.snackbar adds the outer spacing around the host.
 */
package app.snackbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import state.StateOwner
import com.ralroza.musiccutter.shared.presentation.message.MessageType
import com.elrorel.common.ui.compose.action.CustomSnackbarVisuals

@Composable
fun CustomSnackbar(snackbarHostState: SnackbarHostState, modifier: Modifier = Modifier) {
  SnackbarHost(
    hostState = snackbarHostState,
    modifier = modifier,
    snackbar = { CustomSnackbarContent(it) }
  )
}

@Composable
fun CustomSnackbarContent(data: SnackbarData, modifier: Modifier = Modifier): Unit = with(data) {
  // The owner is null unless the visuals are CustomSnackbarVisuals whose extra is a StateOwner; a
  // null owner gets the same colors as MessageType.Info.
  CustomSnackbarContent(
    message = visuals.message,
    owner = (visuals as? CustomSnackbarVisuals)?.extra as? StateOwner,
    modifier = modifier
  )
}

@Composable
fun CustomSnackbarContent(
  message: String,
  owner: StateOwner?,
  modifier: Modifier = Modifier,
) {
  // The remembered shape keeps one instance across recompositions, and the Surface and the
  // Column's background and border share it so their outlines match.
  val shape = remember { RoundedCornerShape(16.dp) }
  Surface(
    modifier = modifier,
    shape = shape,
    color = owner?.type.bgColor,
    contentColor = owner?.type.contentColor
  ) {
    SnackbarRow(owner, shape, message)
  }
}

@Composable
private fun SnackbarRow(
  owner: StateOwner?,
  shape: RoundedCornerShape,
  message: String
) {
  // For a null or Info type the border color is transparent, so the 1dp border takes space but
  // draws nothing.
  Column(
    modifier = Modifier
      .background(owner?.type.bgColor, shape)
      .border(width = 1.dp, color = owner?.type.borderColor, shape)
      .padding(16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start
    ) {
      val icon = owner?.icon
      val res = icon?.res
      // The icon is only drawn when it has a drawable resource
      if (icon != null && res != null) {
        val painter = painterResource(res)
        val tint = ColorFilter.tint(owner.tintColor)
        val bgColor = owner.circleColor
        // With a border, the 24dp box is padded by 2dp, so the background and image fill 20dp; the
        // 20dp corner radius on a 20dp box makes a full circle.
        val resModifier = Modifier
          .size(24.dp)
          .padding(if (icon.hasBorder) 2.dp else 0.dp)
          .let {
            if (bgColor != null) it.background(bgColor, RoundedCornerShape(20.dp)) else it
          }
        Image(
          painter = painter,
          contentDescription = null,
          modifier = resModifier,
          colorFilter = tint
        )
        Spacer(Modifier.width(12.dp))
      }
      Text(
        text = message,
        modifier = Modifier.fillMaxWidth(),
        color = owner?.type.contentColor
      )
    }
  }
}

/**
 * A circle is only drawn behind bordered icons; null means the background step is skipped.
 */
val StateOwner?.circleColor: Color?
  @Composable get() =
    if (this?.icon?.hasBorder == true) {
      type.contentColor
    } else {
      null
    }

/**
 * Bordered icons invert the colors: the glyph is tinted with the card background over a
 * content-colored circle, while unbordered icons match the text color.
 */
val StateOwner?.tintColor: Color
  @Composable get() =
    if (this?.icon?.hasBorder == true) {
      type.bgColor
    } else {
      this?.type.contentColor
    }

/**
 * A null type takes the same inverse-surface color as Info.
 */
val MessageType?.bgColor: Color
  @Composable get() = when (this) {
    null, MessageType.Info -> MaterialTheme.colorScheme.inverseSurface
  }

val MessageType?.contentColor: Color
  @Composable get() = when (this) {
    null, MessageType.Info -> MaterialTheme.colorScheme.inverseOnSurface
  }

val MessageType?.borderColor: Color
  @Composable get() {
    return when (this) {
      // A null or Info type gets no visible border.
      null, MessageType.Info -> Color.Transparent
    }
  }

/**
 * With the default 60dp the top padding is 68dp, the bottom 24dp and each side 16dp.
 */
fun Modifier.snackbar(paddingTop: Dp = 60.dp): Modifier {
  return this.then(
    Modifier
      .padding(top = paddingTop + 8.dp, bottom = 24.dp)
      .padding(horizontal = 16.dp)
  )
}
