/*
 * Holds a shared composable lambda that draws nothing when invoked.
 */
package app.dialog

import androidx.compose.runtime.Composable

object InfoDialogComposables {

    val contentLambda: @Composable (() -> Unit) = {}

}
