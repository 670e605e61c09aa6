/*
 * Holds the message resource that the app shows when a tapped audio item cannot be opened.
 */
package actions

import com.elrorel.common.ui.action.DisplayAction
import com.ralroza.musiccutter.R
import message.resource

object AudioItemAction {
    /**
     * Told when an item that cannot be opened is tapped.
     */
    val Unavailable = resource(R.string.msg_cannot_be_accessed)
}
