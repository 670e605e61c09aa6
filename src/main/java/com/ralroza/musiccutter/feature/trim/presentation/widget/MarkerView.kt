/*
 * Turns touch and D-pad input on a marker image into Listener callbacks. The view keeps no
 * position of its own, so the listener has to move it. A touch reports start, moves and end, and a
 * short touch also reports a tap. Left and right keys report nudges, and releasing them reports
 * the end. Without a listener, touches fall back to ImageView, but D-pad keys are still consumed.
 */
package com.ralroza.musiccutter.feature.trim.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ImageView
import kotlin.math.abs

/**
 * A selection marker: dragging it, or the left and right keys while it has the focus, move it.
 * Drag positions are raw screen x, since the marker itself moves under the finger.
 */
class MarkerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    interface Listener {
        fun onMarkerDragStart(marker: MarkerView, pos: Float)
        fun onMarkerDragMove(marker: MarkerView, pos: Float)
        fun onMarkerDragEnd(marker: MarkerView)
        fun onMarkerTouchEnd(marker: MarkerView)
        fun onMarkerNudgeForward(marker: MarkerView, velocity: Int)
        fun onMarkerNudgeBackward(marker: MarkerView, velocity: Int)
        fun onMarkerTapped(marker: MarkerView)
    }

    private var listener: Listener? = null
    /**
     * Raw x at the last ACTION_DOWN. On release it is compared with the current x to tell a tap
     * from a drag.
     */
    private var downX = 0f

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = listener ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Takes the focus so that later D-pad keys reach this marker.
                requestFocus()
                downX = event.rawX
                listener.onMarkerDragStart(this, event.rawX)
            }

            MotionEvent.ACTION_MOVE -> listener.onMarkerDragMove(this, event.rawX)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener.onMarkerDragEnd(this)
                // Example with a slop of 16 px: a release 10 px from the down point reports drag
                // end and then tap, while 20 px reports drag end only.
                if (abs(event.rawX - downX) < ViewConfiguration.get(context).scaledTouchSlop) {
                    listener.onMarkerTapped(this)
                }
            }
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A held key repeats, each repeat one pixel further than the last.
        val velocity = 1 + event.repeatCount
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> listener?.onMarkerNudgeBackward(this, velocity)
            KeyEvent.KEYCODE_DPAD_RIGHT -> listener?.onMarkerNudgeForward(this, velocity)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener?.onMarkerTouchEnd(this)
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
