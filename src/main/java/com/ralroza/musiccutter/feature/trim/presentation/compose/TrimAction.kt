/*
 * Lists the trim screen's user actions as singletons: play or pause, stepping start, play and end
 * up or down, and zooming.
 */
package com.ralroza.musiccutter.feature.trim.presentation.compose

sealed class TrimAction {
  data object PlayPause : TrimAction()

  data object StartIncrement : TrimAction()

  data object StartDecrement : TrimAction()

  data object PlayIncrement : TrimAction()

  data object PlayDecrement : TrimAction()

  data object EndIncrement : TrimAction()

  data object EndDecrement : TrimAction()

  data object ZoomIn : TrimAction()

  data object ZoomOut : TrimAction()
}
