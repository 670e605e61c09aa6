/*
 * A passive view. Its owner supplies the sound, the zoom, the selection pixels and the playback
 * pixel, and the view reports gestures back through Listener without moving anything itself. The
 * owner sets the cutter, then calls setInitialZoomLevelForWidth, then feeds setParameters and
 * setPlayback. Pinches only request zoom through onZoomIn and onZoomOut; the level changes only
 * inside zoomIn and zoomOut.
 */
package com.ralroza.musiccutter.feature.trim.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import audio.SoundDetailCutter
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Draws a sound's frame gains as a waveform, the selection between two pixels, the playback
 * position and a time scale, and passes touches on as scroll, fling, tap and pinch-zoom events.
 * Pixels count from the sound's start at the current zoom; zoom level 0 fits the whole sound in
 * the width given to [setInitialZoomLevelForWidth], each level above it doubles that.
 */
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface Listener {
        fun onScrollSettled()
        fun onScrollStart(position: Float)
        fun onScrollDrag(distance: Float)
        fun onScrollEnd()
        fun onScrollFling(velocity: Float)
        fun onWaveformTapped()
        fun onLayoutChanged()
        fun onZoomIn()
        fun onZoomOut()
    }

    private var listener: Listener? = null
    private var cutter: SoundDetailCutter? = null
    /**
     * The loudest frame gain, never below 1. Bar heights are relative to it and never divide by
     * zero.
     */
    private var maxGain = 1
    /**
     * Pixels per frame at zoom 0. It stays 1.0 until setInitialZoomLevelForWidth sees frames and a
     * positive width.
     */
    private var fitScale = 1.0
    private var zoomLevel = 0
    private var density = 1f
    private var selectionStart = 0
    private var selectionEnd = 0
    private var playback = 0
    private var zoomSpan = 0f

    var offset = 0
        private set

    private val waveformPaint = Paint()
    private val unselectedPaint = Paint()
    private val emptyPaint = Paint()
    private val borderPaint = Paint()
    private val playbackPaint = Paint()
    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Pixels per frame at the current zoom. */
    private val scale get() = fitScale * (1 shl zoomLevel)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            listener?.onWaveformTapped()
            // Returning false keeps a tap from counting as handled, so onTouchEvent still calls
            // onScrollEnd for it.
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            listener?.onScrollFling(velocityX)
            // Returning true makes the up event count as handled, which is how onTouchEvent skips
            // onScrollEnd after a fling.
            return true
        }
    })

    // A pinch zooms one level each time its span grows or shrinks by half.
    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            zoomSpan = detector.currentSpan
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Example: from a 200 px baseline, passing 300 px asks to zoom in and 300 becomes the
            // new baseline. Going below about 133 px asks to zoom out.
            if (detector.currentSpan > zoomSpan * 1.5f) {
                listener?.onZoomIn()
                zoomSpan = detector.currentSpan
            } else if (detector.currentSpan < zoomSpan / 1.5f) {
                listener?.onZoomOut()
                zoomSpan = detector.currentSpan
            }
            return true
        }
    })

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setSoundDetailCutter(cutter: SoundDetailCutter) {
        this.cutter = cutter
        // An empty gain array makes maxOrNull return null, so maxGain falls back to 1. Call
        // setInitialZoomLevelForWidth after this, since it reads numFrames.
        maxGain = maxOf(1, cutter.frameGains.maxOrNull() ?: 1)
        invalidate()
    }

    fun setWaveformSelectedColor(color: Int) {
        waveformPaint.color = color
    }

    fun setUnselectedBackgroundColor(color: Int) {
        unselectedPaint.color = color
    }

    fun setEmptyBackgroundColor(color: Int) {
        emptyPaint.color = color
    }

    fun setSelectionBorderColor(color: Int) {
        borderPaint.color = color
    }

    fun setPlaybackIndicatorColor(color: Int) {
        playbackPaint.color = color
    }

    fun setTimeColor(color: Int) {
        timePaint.color = color
    }

    fun setLineSize(size: Float) {
        borderPaint.strokeWidth = size
        playbackPaint.strokeWidth = size
    }

    fun setTimeTextSize(size: Float) {
        timePaint.textSize = size
    }

    fun updateDensity(density: Float) {
        // Scales the dp values used by drawTimes: the 64 dp label spacing and the 4 dp text inset.
        this.density = density
    }

    fun setInitialZoomLevelForWidth(width: Int) {
        val frames = cutter?.numFrames ?: 0
        // Example: 1000 frames in 1080 px gives 1.08 pixels per frame. Zoom and scroll are reset
        // too.
        fitScale = if (frames > 0 && width > 0) width.toDouble() / frames else 1.0
        zoomLevel = 0
        offset = 0
    }

    /**
     * The width of the whole sound in pixels, e.g. 1000 frames at 1.08 and zoom level 2 gives
     * 4320. It is 0 with no cutter.
     */
    fun maxPixels(): Int = ((cutter?.numFrames ?: 0) * scale).roundToInt()

    fun canZoomIn() = zoomLevel < MAX_ZOOM_LEVEL

    fun canZoomOut() = zoomLevel > 0

    /** Doubles the scale, keeping the pixel in the middle of the view where it is. */
    fun zoomIn() {
        if (!canZoomIn()) return
        // Example: width 1000 and offset 300 give center 800, which becomes 1600, so offset 1100,
        // clamped to 0..maxPixels − width. Selection and playback pixels are not rescaled here.
        val center = offset + width / 2
        zoomLevel++
        offset = (center * 2 - width / 2).coerceIn(0, maxOf(0, maxPixels() - width))
        invalidate()
    }

    fun zoomOut() {
        if (!canZoomOut()) return
        val center = offset + width / 2
        zoomLevel--
        offset = (center / 2 - width / 2).coerceIn(0, maxOf(0, maxPixels() - width))
        invalidate()
    }

    fun pixelsToMs(pixels: Int): Long {
        val cutter = cutter ?: return 0
        // Example: scale 1, 1024 samples per frame and 44100 Hz turn 100 px into 100 × 1024 × 1000
        // / 44100 ≈ 2322 ms.
        return (pixels / scale * cutter.samplesPerFrame * 1000 / cutter.sampleRate).roundToLong()
    }

    fun msToPixels(ms: Int): Int {
        val cutter = cutter ?: return 0
        return (ms.toDouble() * cutter.sampleRate / (1000.0 * cutter.samplesPerFrame) * scale).roundToInt()
    }

    fun setParameters(start: Int, end: Int, offset: Int) {
        selectionStart = start
        selectionEnd = end
        // Nothing is invalidated here or in setPlayback, so a redraw needs a separate
        // invalidate().
        this.offset = offset
    }

    fun setPlayback(pixel: Int) {
        playback = pixel
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        pinch.onTouchEvent(event)
        val flung = gestures.onTouchEvent(event)
        val listener = listener ?: return true
        when (event.actionMasked) {
            // Reports x in view coordinates, unlike MarkerView, which reports raw screen x.
            MotionEvent.ACTION_DOWN -> listener.onScrollStart(event.x)
            MotionEvent.ACTION_MOVE -> if (!pinch.isInProgress) listener.onScrollDrag(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!flung) listener.onScrollEnd()
                listener.onScrollSettled()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cutter = cutter ?: return
        val gains = cutter.frameGains
        val middle = height / 2f
        val maxPixels = maxPixels()
        // Stops at the end of the data. It is negative when offset lies past maxPixels, and then
        // the loop draws nothing.
        val lastX = minOf(width, maxPixels - offset)
        // Each pixel shows the loudest frame under it.
        for (x in 0 until lastX) {
            val first = ((offset + x) / scale).toInt()
            // At scale 0.5, pixel 10 covers frames 20 and 21. At scale 4, first is 2 and last is
            // 3, so one frame spans four pixels.
            val last = maxOf(first + 1, ((offset + x + 1) / scale).toInt()).coerceAtMost(gains.size)
            var gain = 0
            for (i in first until last) gain = maxOf(gain, gains[i])
            // Example: middle 100, gain 90 and maxGain 180 give a half-height of 50.
            val half = middle * gain / maxGain
            canvas.drawLine(x + 0.5f, middle - half, x + 0.5f, middle + half, waveformPaint)
        }
        val width = width.toFloat()
        val height = height.toFloat()
        // Shades the part before the selection and the part after it up to the end of the data,
        // both clipped to the view. Anything beyond the end of the data gets the empty color.
        canvas.drawRect(0f, 0f, (selectionStart - offset).toFloat().coerceIn(0f, width), height, unselectedPaint)
        canvas.drawRect((selectionEnd - offset).toFloat().coerceIn(0f, width), 0f, lastX.toFloat().coerceAtLeast(0f), height, unselectedPaint)
        canvas.drawRect(lastX.toFloat().coerceAtLeast(0f), 0f, width, height, emptyPaint)
        canvas.drawLine((selectionStart - offset).toFloat(), 0f, (selectionStart - offset).toFloat(), height, borderPaint)
        canvas.drawLine((selectionEnd - offset).toFloat(), 0f, (selectionEnd - offset).toFloat(), height, borderPaint)
        canvas.drawLine((playback - offset).toFloat(), 0f, (playback - offset).toFloat(), height, playbackPaint)
        drawTimes(canvas, maxPixels)
        // Fires on every draw, not only when the size changes.
        listener?.onLayoutChanged()
    }

    /** Labels whole seconds, as m:ss, at the first step that leaves 64 dp between labels. */
    private fun drawTimes(canvas: Canvas, maxPixels: Int) {
        // Example: if 1 s is 40 px at density 2, labels need 128 px. Steps of 1 s and 2 s are too
        // narrow, so the step is 5 s. If no step fits, 3600 s is used.
        val step = TIME_STEPS.firstOrNull { msToPixels(it * 1000) >= 64 * density } ?: TIME_STEPS.last()
        // Starts at the first multiple of step at or before the left edge, e.g. 7 s with step 5
        // gives 5.
        var seconds = (pixelsToMs(offset) / 1000).toInt() / step * step
        while (true) {
            val x = msToPixels(seconds * 1000) - offset
            if (x > width || x + offset > maxPixels) break
            canvas.drawText("%d:%02d".format(seconds / 60, seconds % 60), x + 4 * density, timePaint.textSize, timePaint)
            seconds += step
        }
    }

    private companion object {
        const val MAX_ZOOM_LEVEL = 4
        val TIME_STEPS = intArrayOf(1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 1800, 3600)
    }
}
