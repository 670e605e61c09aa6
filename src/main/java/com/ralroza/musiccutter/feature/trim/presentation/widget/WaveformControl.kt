/*
 * Provides an audio trim editor view that stacks a scrollable, zoomable waveform, two draggable
 * trim markers and an ExoPlayer that plays only inside the selected range. Trim edges and
 * scrolling are held as pixels in the waveform's content space and converted to milliseconds
 * through the waveform's own mapping. Every change funnels through refreshWaveform, which moves
 * the waveform and markers and publishes the StateFlows. Playback and trim calls do nothing until
 * setAudio or setSoundDetailCutter supplies a SoundDetailCutter. A 50 ms main-thread ticker keeps
 * the playhead inside the range, undo and redo stacks record trim edits, and detaching from the
 * window releases the player for good.
 */
package com.ralroza.musiccutter.feature.trim.presentation.widget

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import audio.SoundDetailCutter
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.abs

/**
 * Acts as listener for both child view types it builds in init, so marker drags, nudges, waveform
 * scrolls, flings and zoom gestures all land here and update the shared pixel and scroll state.
 */
class WaveformControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MarkerView.Listener, WaveformView.Listener {

    /**
     * markerSize is used both to size the markers and to offset and hide them in updateMarkers.
     */
    private val markerSize = resources.getDimensionPixelSize(R.dimen.marker_size)
    private val edgePadding = resources.getDimensionPixelSize(R.dimen.waveform_marker_edge_padding)
    private val markerMargin = resources.getDimensionPixelSize(R.dimen.margin_16)
    /**
     * Main-looper handler that runs the playback ticker and the delayed refresh after a marker
     * touch ends.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    /**
     * Stays null until audio details arrive; the public playback and trim methods return early
     * while it is null.
     */
    private var soundCutter: SoundDetailCutter? = null

    /**
     * Snapshot of the trim range used by the undo and redo stacks; data-class equality lets
     * pushUndo skip changes that left the range unchanged.
     */
    data class TrimPosition(val startMs: Long, val endMs: Long)
    /**
     * The flags are computed in publishTrimRange, for example a start of 0 gives
     * isStartAtBeginning true.
     */
    data class TrimRangeState(val startMs: Long = 0L, val endMs: Long = 0L, val isStartAtBeginning: Boolean = true, val isEndAtEnd: Boolean = true)
    data class ZoomState(val canZoomIn: Boolean = false, val canZoomOut: Boolean = false)

    /**
     * totalWidthPx, startPx and endPx are content-space pixels measured from the waveform's left
     * edge, not on-screen positions; scrollOffset maps them onto the screen.
     */
    private var totalWidthPx = 0
    private var startPx = 0
    private var endPx = 0
    var trimStartMs = 0L
        private set
    var trimEndMs = 0L
        private set
    /**
     * Derived from totalWidthPx through pixelsToMs, so it is recomputed whenever the zoom changes
     * the content width.
     */
    var maxAudioMs = 0L
        private set

    /**
     * scrollOffset is the current scroll; scrollOffsetGoal is the target refreshWaveform eases
     * toward; scrollVelocity is a fling speed that decays on each refresh.
     */
    private var scrollOffset = 0
    private var scrollOffsetGoal = 0
    private var scrollVelocity = 0
    private var viewWidthPx = 0

    /**
     * Set during both marker drags and waveform scrolls; while true, refreshWaveform does not
     * animate and offset goals are ignored.
     */
    private var isUserDragging = false
    private var dragStartPos = 0f
    private var scrollOffsetAtDragStart = 0
    private var startPxAtDrag = 0
    private var endPxAtDrag = 0
    private var touchStartTimeMs = 0L

    /**
     * Set while nudging a marker; it keeps onLayoutChanged from refreshing just because the scroll
     * goal differs from the offset.
     */
    private var isAdjustingMarker = false

    /**
     * Trim captured at drag start and pushed to undo only at drag end, so a whole drag becomes one
     * undo step.
     */
    private var dragStartTrim: TrimPosition? = null
    private var isReleased = false
    private var isStartMarkerVisible = true
    private var isEndMarkerVisible = true

    /**
     * Both stacks treat their last element as the top.
     */
    private val undoStack = ArrayDeque<TrimPosition>()
    private val redoStack = ArrayDeque<TrimPosition>()

    /**
     * Reposts itself every 50 ms on the main thread until release sets isReleased; it is first
     * posted at the end of init.
     */
    private val playbackTicker = object : Runnable {
        override fun run() {
            onPlaybackTick()
            if (!isReleased) handler.postDelayed(this, 50L)
        }
    }

    /**
     * Both flows always receive the same value through updatePlaybackState.
     */
    private val playPositionMsState = MutableStateFlow(0L)
    private val playTimePointState = MutableStateFlow(0L)
    private val isPlayingState = MutableStateFlow(false)
    /**
     * Playback clamping reads this published range rather than trimStartMs and trimEndMs, so
     * refreshWaveform must run after a trim change before any seek uses the new bounds.
     */
    private val trimRangeState = MutableStateFlow(TrimRangeState())
    private val trimSizeMsState = MutableStateFlow(0L)
    private val canUndoState = MutableStateFlow(false)
    private val canRedoState = MutableStateFlow(false)
    private val zoomStateMutable = MutableStateFlow(ZoomState())

    val playPositionMsFlow = playPositionMsState.asStateFlow()
    val playTimePointFlow = playTimePointState.asStateFlow()
    val isPlayingFlow = isPlayingState.asStateFlow()
    val trimRangeFlow = trimRangeState.asStateFlow()
    val trimSizeMsFlow = trimSizeMsState.asStateFlow()
    val canUndoFlow = canUndoState.asStateFlow()
    val canRedoFlow = canRedoState.asStateFlow()
    val zoomStateFlow = zoomStateMutable.asStateFlow()

    val waveformView: WaveformView
    val player = ExoPlayer.Builder(context).build()

    val startMarker: MarkerView
    val endMarker: MarkerView

    /**
     * Largest scroll allowed, for example 3000 px of content in a 1000 px view gives 2000; content
     * narrower than the view gives 0.
     */
    private val maxOffset: Int
        get() = maxOf(0, totalWidthPx - viewWidthPx)

    init {
        setWillNotDraw(false)
        setBackgroundColor(ContextCompat.getColor(context, R.color.waveform_bg))

        // Two strips of edgePadding width sit at the start and end, and the waveform is inset by
        // the same padding, which is why marker positions add edgePadding.
        View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.waveform_edge_bg))
            layoutParams = LayoutParams(edgePadding, LayoutParams.MATCH_PARENT)
                .apply { gravity = Gravity.START }
        }.also(::addView)

        View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.waveform_edge_bg))
            layoutParams = LayoutParams(edgePadding, LayoutParams.MATCH_PARENT)
                .apply { gravity = Gravity.END }
        }.also(::addView)

        waveformView = WaveformView(context, attrs).apply {
            id = generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                .apply {
                    // Both the relative and the absolute margins are set to the padding.
                    marginStart = edgePadding
                    marginEnd = edgePadding
                    leftMargin = edgePadding
                    rightMargin = edgePadding
                }
            setListener(this@WaveformControl)
        }
        // Must run after waveformView exists, because it configures that view directly.
        readStyleAttributes(attrs)
        addView(waveformView)

        // Markers are added after the waveform, so the FrameLayout draws them on top of it.
        startMarker = MarkerView(context, attrs).apply {
            id = generateViewId()
            setImageResource(R.drawable.ic_pull_start)
            contentDescription = context.getString(R.string.start_marker)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LayoutParams(markerSize, markerSize)
            setListener(this@WaveformControl)
            alpha = 1.0f
            isFocusable = true
            isFocusableInTouchMode = true
        }
        addView(startMarker)

        endMarker = MarkerView(context, attrs).apply {
            id = generateViewId()
            setImageResource(R.drawable.ic_pull_end)
            contentDescription = context.getString(R.string.end_marker)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LayoutParams(markerSize, markerSize)
            setListener(this@WaveformControl)
            alpha = 1.0f
            isFocusable = true
            isFocusableInTouchMode = true
        }
        addView(endMarker)

        // Keeps isPlayingFlow current and sends the playhead back to the trim start when the media
        // reaches its end.
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isPlayingState.value = isPlaying
                onPlaybackTick()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) pauseAndSeekToStart()
            }
        })

        handler.post(playbackTicker)
    }

    /**
     * Captures the current trim state for restoration in history (Undo/Redo).
     */
    private fun snapshotTrim() = TrimPosition(trimStartMs, trimEndMs)

    /**
     * Returns the resolved attribute data, or the fallback when the theme does not define the
     * attribute.
     */
    private fun resolveColorAttr(attr: Int, fallback: Int): Int {
        val typedValue = TypedValue()
        return if (context.theme.resolveAttribute(attr, typedValue, true)) typedValue.data else fallback
    }

    private fun dpToPx(dp: Float) = dp * resources.displayMetrics.density

    private fun pixelsToMs(pixels: Int): Long = waveformView.pixelsToMs(pixels)

    /**
     * Caps the value at Int.MAX_VALUE before toInt, so very large millisecond values cannot wrap
     * to a negative pixel.
     */
    private fun msToPx(ms: Long): Int = waveformView.msToPixels(ms.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())

    /**
     * For example, with a maxOffset of 2000 an offset of 2500 becomes 2000 and -5 becomes 0.
     */
    private fun clampOffset(offset: Int) = maxOf(0, minOf(offset, maxOffset))

    private fun clampPixel(position: Int) = position.coerceIn(0, totalWidthPx)

    /**
     * Derives millisecond trim values from the marker pixels; the end is floored at the start, so
     * the range never inverts.
     */
    private fun clampTrimToPixels() {
        trimStartMs = pixelsToMs(startPx).coerceIn(0L, maxAudioMs)
        trimEndMs = pixelsToMs(endPx).coerceIn(trimStartMs, maxAudioMs)
    }

    /**
     * The comparison is inclusive, so 1000 and 1050 count as near but 1000 and 1051 do not.
     */
    private fun isNear(a: Long, b: Long) = abs(a - b) <= 50L

    private fun publishTrimRange() {
        trimRangeState.value =
            TrimRangeState(trimStartMs, trimEndMs, trimStartMs <= 0L, trimEndMs >= maxAudioMs)
        trimSizeMsState.value = maxOf(0L, trimEndMs - trimStartMs)
    }

    private fun publishZoomState() {
        zoomStateMutable.value = ZoomState(waveformView.canZoomIn(), waveformView.canZoomOut())
    }

    private fun updateUndoRedoState() {
        canUndoState.value = undoStack.isNotEmpty()
        canRedoState.value = redoStack.isNotEmpty()
    }

    private fun updatePlaybackState(positionMs: Long) {
        playPositionMsState.value = positionMs
        playTimePointState.value = positionMs
    }

    /**
     * Stops playback once the playhead reaches the published end. Otherwise it clamps only the
     * reported position: with a range of 2000 to 5000, a player position of 1500 is shown as 2000
     * and the player is not sought.
     */
    private fun onPlaybackTick() {
        if (soundCutter == null) return

        val range = trimRangeState.value
        val position = player.currentPosition
        if (player.isPlaying && position >= range.endMs) {
            pauseAndSeekToStart()
            return
        }

        val clampedPos = position.coerceIn(range.startMs, range.endMs)
        updatePlaybackState(clampedPos)
        showPlaybackPosition(clampedPos)
    }

    /**
     * Releasing here means that once the view is detached, its player cannot be used again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    private fun pauseAndSeekToStart() {
        player.pause()
        seekPlayback(trimRangeState.value.startMs)
    }

    /**
     * Resumes from the last published position. If that position sits at or past the range end,
     * playback restarts from the start, so a range of 1000 to 4000 with the playhead at 4000 plays
     * from 1000.
     */
    fun playFromCurrent() {
        if (soundCutter == null) return
        val range = trimRangeState.value
        val currentPos = playPositionMsState.value.coerceIn(range.startMs, range.endMs)
        val startAt = if (currentPos >= range.endMs) range.startMs else currentPos
        player.seekTo(startAt)
        player.play()
        onPlaybackTick()
    }

    /**
     * Ticks once so the flows and the drawn playhead reflect the paused position at once.
     */
    fun pausePlayback() {
        player.pause()
        onPlaybackTick()
    }

    /**
     * Clamps into the published range, then moves the player, the flows and the drawn playhead
     * together.
     */
    private fun seekPlayback(positionMs: Long) {
        val range = trimRangeState.value
        val clampedMs = positionMs.coerceIn(range.startMs, range.endMs)
        player.seekTo(clampedMs)
        updatePlaybackState(clampedMs)
        showPlaybackPosition(clampedMs)
    }

    /**
     * For example, a position of 3000, a step of -5000 and a range starting at 1000 gives a target
     * of 1000.
     */
    fun seekRelative(stepMs: Long) {
        val range = trimRangeFlow.value
        val target = (playPositionMsState.value + stepMs).coerceIn(range.startMs, range.endMs)
        seekPlayback(target)
    }

    /**
     * After the waveform changes its scale, resetTrimFromView recomputes the pixel state from the
     * unchanged millisecond trim.
     */
    fun zoomIn() {
        waveformView.zoomIn()
        resetTrimFromView()
    }

    fun zoomOut() {
        waveformView.zoomOut()
        resetTrimFromView()
    }

    /**
     * Each attribute falls back to a theme or resource colour, or a dp size, when absent; the
     * typed array is recycled in finally even if a setter throws.
     */
    private fun readStyleAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.WaveformControl).apply {
            try {
                waveformView.setWaveformSelectedColor(
                    getColor(
                        R.styleable.WaveformControl_wc_waveform_selected_color,
                        resolveColorAttr(R.attr.colorPrimary, ContextCompat.getColor(context, R.color.colorPrimary))
                    )
                )
                waveformView.setUnselectedBackgroundColor(
                    getColor(
                        R.styleable.WaveformControl_wc_unselected_background_color,
                        0x45000000
                    )
                )
                waveformView.setEmptyBackgroundColor(
                    getColor(
                        R.styleable.WaveformControl_wc_empty_background_color,
                        ContextCompat.getColor(context, R.color.waveform_edge_bg)
                    )
                )
                waveformView.setSelectionBorderColor(
                    getColor(
                        R.styleable.WaveformControl_wc_selection_border_color,
                        resolveColorAttr(R.attr.colorSecondary, ContextCompat.getColor(context, R.color.colorSecondary))
                    )
                )
                waveformView.setPlaybackIndicatorColor(
                    getColor(
                        R.styleable.WaveformControl_wc_playback_indicator_color,
                        resolveColorAttr(R.attr.colorSecondary, ContextCompat.getColor(context, R.color.colorSecondary))
                    )
                )
                waveformView.setTimeColor(
                    getColor(
                        R.styleable.WaveformControl_wc_time_color,
                        resolveColorAttr(android.R.attr.textColorPrimary, Color.BLACK)
                    )
                )
                // getDimension returns pixels, so the fallbacks are converted from dp first.
                waveformView.setLineSize(getDimension(R.styleable.WaveformControl_wc_line_size, dpToPx(2f)))
                waveformView.setTimeTextSize(getDimension(R.styleable.WaveformControl_wc_time_text_size, dpToPx(12f)))
            } finally {
                recycle()
            }
        }
    }

    /**
     * Needs a measured width. The zoom level is set before maxPixels is read so the content width
     * reflects it. maxAudioMs is computed before setTrimRangeMs because that call clamps to it.
     * The trim then spans the whole audio and history starts empty.
     */
    private fun initWaveform() {
        viewWidthPx = waveformView.measuredWidth
        waveformView.setInitialZoomLevelForWidth(viewWidthPx)
        waveformView.updateDensity(density)
        totalWidthPx = waveformView.maxPixels()
        maxAudioMs = pixelsToMs(totalWidthPx)
        isUserDragging = false
        scrollOffset = 0
        scrollOffsetGoal = 0
        scrollVelocity = 0
        setTrimRangeMs(0L, maxAudioMs)
        clearHistory()
        refreshWaveform()
        seekPlayback(trimStartMs)
    }

    /**
     * When not dragging, it either advances a fling or eases toward the goal. A velocity of 1000
     * moves 33 px and decays to 920, and a diff of 200 moves 20 px while a diff of 5 moves 1 px.
     * Each call is one step, so repeated calls such as those from onLayoutChanged carry the
     * animation forward.
     */
    private fun refreshWaveform() {
        if (!isUserDragging) {
            if (scrollVelocity != 0) {
                val step = scrollVelocity / 30
                scrollVelocity = when {
                    scrollVelocity > MIN_FLING_VELOCITY -> scrollVelocity - MIN_FLING_VELOCITY
                    scrollVelocity < -MIN_FLING_VELOCITY -> scrollVelocity + MIN_FLING_VELOCITY
                    else -> 0
                }
                scrollOffset += step
                val clamped = clampOffset(scrollOffset)
                // Hitting either scroll bound ends the fling at once.
                if (clamped != scrollOffset) {
                    scrollOffset = clamped
                    scrollVelocity = 0
                }
                // The goal tracks the fling so easing does not pull the scroll back afterwards.
                scrollOffsetGoal = scrollOffset
            } else {
                val diff = scrollOffsetGoal - scrollOffset
                scrollOffset += when {
                    diff > SCROLL_SNAP_THRESHOLD -> diff / 10
                    diff > 0 -> 1
                    diff < -SCROLL_SNAP_THRESHOLD -> diff / 10
                    diff < 0 -> -1
                    else -> 0
                }
            }
        }
        // Clamping also runs while dragging, in case the content width changed.
        scrollOffset = clampOffset(scrollOffset)
        scrollOffsetGoal = clampOffset(scrollOffsetGoal)
        waveformView.setParameters(startPx, endPx, scrollOffset)
        waveformView.setPlayback(waveformView.msToPixels(playPositionMsState.value.toInt()))
        waveformView.invalidate()
        // Markers are moved and the range published only after the waveform parameters are set, so
        // listeners see state that matches the drawing.
        updateMarkers()
        publishTrimRange()
        publishZoomState()
    }

    /**
     * Adopts the offset the waveform chose during its own zoom and keeps the millisecond trim,
     * remapping it to the new pixel scale.
     */
    private fun resetTrimFromView() {
        totalWidthPx = waveformView.maxPixels()
        maxAudioMs = pixelsToMs(totalWidthPx)
        startPx = msToPx(trimStartMs)
        endPx = msToPx(trimEndMs)
        scrollOffset = waveformView.offset
        scrollOffsetGoal = scrollOffset
        refreshWaveform()
        seekIntoRangeIfPaused()
    }

    /**
     * Only a paused player is moved; while playing, the ticker handles a playhead outside the
     * range.
     */
    private fun seekIntoRangeIfPaused() {
        if (player.isPlaying) return
        val range = trimRangeState.value
        val currentMs = playPositionMsState.value
        if (currentMs < range.startMs || currentMs > range.endMs) {
            seekPlayback(currentMs.coerceIn(range.startMs, range.endMs))
        }
    }

    /**
     * The on-screen x is the content pixel minus scrollOffset plus edgePadding; for example,
     * startPx 500, scroll 400 and padding 16 give 116. A marker is hidden by alpha once it lies
     * entirely left of the view, and alpha changes only when the visibility flag flips.
     */
    private fun updateMarkers() {
        val startTranslationX = startPx - scrollOffset + edgePadding
        if (startTranslationX + markerSize >= 0) {
            if (!isStartMarkerVisible) {
                isStartMarkerVisible = true
                startMarker.alpha = 1f
            }
        } else {
            if (isStartMarkerVisible) {
                startMarker.alpha = 0f
                isStartMarkerVisible = false
            }
        }

        // The end marker is shifted one marker width left of its line, then moved half a width
        // back right when its margins are set.
        val endTranslationX = endPx - scrollOffset - markerSize + edgePadding
        if (endTranslationX + markerSize >= 0) {
            if (!isEndMarkerVisible) {
                isEndMarkerVisible = true
                endMarker.alpha = 1f
            }
        } else {
            if (isEndMarkerVisible) {
                endMarker.alpha = 0f
                isEndMarkerVisible = false
            }
        }

        startMarker.apply {
            val lp = layoutParams as LayoutParams
            // The top margin sets the marker markerMargin above the waveform's bottom edge;
            // assigning layoutParams again requests a new layout.
            lp.setMargins(
                startTranslationX - markerSize / 2,
                waveformView.measuredHeight - markerSize - markerMargin,
                -markerSize,
                0
            )
            layoutParams = lp
        }
        endMarker.apply {
            val lp = layoutParams as LayoutParams
            lp.setMargins(
                endTranslationX + markerSize / 2,
                waveformView.measuredHeight - markerSize - markerMargin,
                -markerSize,
                0
            )
            layoutParams = lp
        }
    }

    private fun showPlaybackPosition(positionMs: Long) {
        waveformView.setPlayback(waveformView.msToPixels(positionMs.toInt()))
        waveformView.invalidate()
    }

    /**
     * The current trim moves onto the redo stack before the previous one is restored, and an event
     * is logged.
     */
    fun undo() {
        if (undoStack.isEmpty()) return
        val current = snapshotTrim()
        val previous = undoStack.removeLast()
        redoStack.addLast(current)
        restoreTrim(previous)
        updateUndoRedoState()
        PremiumHelperWrapper.logEvent("undo_used")
    }

    /**
     * Mirrors undo: the current trim goes onto the undo stack and the next redo entry is restored.
     */
    fun redo() {
        if (redoStack.isEmpty()) return
        val current = snapshotTrim()
        val next = redoStack.removeLast()
        undoStack.addLast(current)
        restoreTrim(next)
        updateUndoRedoState()
        PremiumHelperWrapper.logEvent("redo_used")
    }

    /**
     * Logic to keep playback logically consistent when the trim range changes.
     */
    private fun applyTrimConstraints(previousTrim: TrimPosition) {
        val currentPos = playPositionMsState.value
        val nextPos = when {
            isNear(currentPos, previousTrim.startMs) -> trimStartMs
            isNear(currentPos, previousTrim.endMs) -> trimEndMs
            else -> currentPos.coerceIn(trimStartMs, trimEndMs)
        }

        when {
            nextPos != currentPos -> seekPlayback(nextPos)
            else -> showPlaybackPosition(nextPos)
        }
    }

    /**
     * Performs a change, pushes the previous state to undo stack, and applies constraints.
     */
    private fun applyChange(change: () -> Unit) {
        val previous = snapshotTrim()
        change.invoke()
        pushUndo(previous)
        refreshWaveform()
        applyTrimConstraints(previous)
    }

    private fun clearHistory() {
        undoStack.clear()
        redoStack.clear()
        updateUndoRedoState()
    }

    /**
     * Any new change clears the redo stack, so redo is only possible straight after undo.
     */
    private fun pushUndo(before: TrimPosition) {
        if (before == snapshotTrim()) return
        undoStack.addLast(before)
        redoStack.clear()
        updateUndoRedoState()
    }

    /**
     * Leaves both stacks alone; undo and redo manage them.
     */
    private fun restoreTrim(position: TrimPosition) {
        val previous = snapshotTrim()
        setTrimRangeMs(position.startMs, position.endMs)
        refreshWaveform()
        applyTrimConstraints(previous)
    }

    /**
     * For example, an end of 5000, a step of 100 and a maxAudioMs of 5050 give an end of 5050; the
     * end can never drop below the start.
     */
    fun stepEnd(stepMs: Long) {
        if (soundCutter == null || stepMs == 0L) return
        applyChange {
            setTrimRangeMs(trimStartMs, (trimEndMs + stepMs).coerceIn(trimStartMs, maxAudioMs))
        }
    }

    /**
     * The new start is kept between 0 and the current end, so a large negative step stops at 0.
     */
    fun stepStart(stepMs: Long) {
        if (soundCutter == null || stepMs == 0L) return
        applyChange {
            setTrimRangeMs((trimStartMs + stepMs).coerceIn(0L, trimEndMs), trimEndMs)
        }
    }

    /**
     * Safe to call more than once; removing the ticker callback and setting the flag stop the 50
     * ms loop, and the player cannot be used after it is released.
     */
    fun release() {
        if (isReleased) return
        isReleased = true
        handler.removeCallbacks(playbackTicker)
        player.stop()
        player.clearMediaItems()
        player.release()
    }

    /**
     * Sets the audio source and initializes the waveform with the provided [SoundDetailCutter].
     */
    fun setAudio(uri: Uri, soundDetailCutter: SoundDetailCutter) {
        soundCutter = soundDetailCutter
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        setupWaveform(soundDetailCutter)
    }

    /**
     * Sets the details for the audio to be processed/visualized without setting/changing the audio source.
     */
    fun setSoundDetailCutter(soundDetailCutter: SoundDetailCutter) {
        soundCutter = soundDetailCutter
        setupWaveform(soundDetailCutter)
    }

    /**
     * Initialises at once if the waveform already has a width, otherwise defers the call with
     * post.
     */
    private fun setupWaveform(cutter: SoundDetailCutter) {
        waveformView.setSoundDetailCutter(cutter)
        if (waveformView.measuredWidth > 0) {
            initWaveform()
        } else {
            waveformView.post { initWaveform() }
        }
    }

    /**
     * Clamps the start to the audio and the end to the span from the start to the audio end, so a
     * maxAudioMs of 10000 turns (12000, 3000) into (10000, 10000). It neither records undo nor
     * refreshes the view, so callers must refresh. endPx is capped at totalWidthPx in case the
     * conversion lands past it.
     */
    fun setTrimRangeMs(startMs: Long, endMs: Long) {
        trimStartMs = startMs.coerceIn(0L, maxAudioMs)
        trimEndMs = endMs.coerceIn(trimStartMs, maxAudioMs)
        startPx = msToPx(trimStartMs)
        endPx = msToPx(trimEndMs)
        if (endPx > totalWidthPx) endPx = totalWidthPx
    }

    /**
     * Goes through applyChange, so the edit can be undone and the playhead is adjusted.
     */
    fun setTrim(startMs: Long, endMs: Long) {
        if (soundCutter == null) return
        applyChange {
            setTrimRangeMs(startMs, endMs)
        }
    }

    /**
     * Marker drag behavior.
     */
    override fun onMarkerDragStart(marker: MarkerView, pos: Float) {
        isUserDragging = true
        dragStartPos = pos
        startPxAtDrag = startPx
        endPxAtDrag = endPx
        dragStartTrim = snapshotTrim()
    }

    /**
     * Playback pauses on every move. The start cannot pass the end and the end cannot pass the
     * start. The before snapshot only guides the playhead; the undo entry is pushed when the drag
     * ends.
     */
    override fun onMarkerDragMove(marker: MarkerView, pos: Float) {
        pausePlayback()
        val before = snapshotTrim()
        val offset = pos - dragStartPos

        if (marker == startMarker) {
            startPx = clampPixel((startPxAtDrag + offset).toInt())
            if (startPx > endPx) startPx = endPx
        } else {
            endPx = clampPixel((endPxAtDrag + offset).toInt())
            if (endPx < startPx) {
                endPx = startPx
            }
        }
        clampTrimToPixels()

        refreshWaveform()
        applyTrimConstraints(before)
    }

    /**
     * Pushes one undo entry for the whole drag, which is skipped if nothing changed, then aims to
     * centre the moved marker. An endPx of 3000 in a 1000 px view sets a goal of 2500 before
     * clamping.
     */
    override fun onMarkerDragEnd(marker: MarkerView) {
        isUserDragging = false
        dragStartTrim?.let(::pushUndo)
        dragStartTrim = null
        if (marker == startMarker) {
            setOffsetGoal(startPx - (viewWidthPx / 2))
        } else {
            setOffsetGoal(endPx - (viewWidthPx / 2))
        }
        seekIntoRangeIfPaused()
    }

    /**
     * Sets the centring goal without refreshing, then refreshes 100 ms later on the main handler.
     */
    override fun onMarkerTouchEnd(marker: MarkerView) {
        isAdjustingMarker = false
        val targetOffset = if (marker == startMarker) {
            startPx - (viewWidthPx / 2)
        } else {
            endPx - (viewWidthPx / 2)
        }
        setOffsetGoalNoUpdate(targetOffset)
        handler.postDelayed({
            refreshWaveform()
        }, 100)
    }

    /**
     * Nudges marker position forward by the provided pixel velocity.
     */
    override fun onMarkerNudgeForward(marker: MarkerView, velocity: Int) {
        isAdjustingMarker = true
        val before = snapshotTrim()
        if (marker == startMarker) {
            startPx = clampPixel(startPx + velocity)
            if (startPx > endPx) startPx = endPx
        } else {
            endPx = clampPixel(endPx + velocity)
        }
        clampTrimToPixels()
        pushUndo(before)
        refreshWaveform()
        applyTrimConstraints(before)
    }

    /**
     * Nudges marker position backward by the provided pixel velocity.
     */
    override fun onMarkerNudgeBackward(marker: MarkerView, velocity: Int) {
        isAdjustingMarker = true
        val before = snapshotTrim()
        if (marker == startMarker) {
            startPx = clampPixel(startPx - velocity)
        } else {
            endPx = clampPixel(endPx - velocity)
            if (endPx < startPx) endPx = startPx
        }
        clampTrimToPixels()
        pushUndo(before)
        refreshWaveform()
        applyTrimConstraints(before)
    }

    override fun onMarkerTapped(marker: MarkerView) {
    }

    /**
     * Drag the waveform to scroll behavior.
     */
    override fun onScrollSettled() {
        isAdjustingMarker = false
        refreshWaveform()
    }

    /**
     * Stops any fling and records the time so onScrollEnd can tell a tap from a drag.
     */
    override fun onScrollStart(position: Float) {
        isUserDragging = true
        dragStartPos = position
        scrollOffsetAtDragStart = scrollOffset
        scrollVelocity = 0
        touchStartTimeMs = System.currentTimeMillis()
    }

    /**
     * Moves content with the finger: a drag started at x 200 with offset 300, now at x 150, gives
     * offset 350.
     */
    override fun onScrollDrag(distance: Float) {
        scrollOffset = clampOffset((scrollOffsetAtDragStart + (dragStartPos - distance)).toInt())
        refreshWaveform()
    }

    /**
     * A touch shorter than 300 ms counts as a tap and seeks to the time under it, taken from the
     * touch x plus scrollOffset; seekPlayback then clamps it into the trim range.
     */
    override fun onScrollEnd() {
        isUserDragging = false
        scrollOffset = clampOffset(scrollOffset)
        scrollOffsetGoal = scrollOffset
        // Tap detection
        if (System.currentTimeMillis() - touchStartTimeMs < TAP_TIMEOUT_MS) {
            seekPlayback(waveformView.pixelsToMs((dragStartPos + scrollOffset).toInt()))
        }
    }

    /**
     * Scroll a fling movement.
     */
    override fun onScrollFling(velocity: Float) {
        isUserDragging = false
        scrollOffset = clampOffset(scrollOffset)
        scrollOffsetGoal = scrollOffset
        scrollVelocity = (-velocity).toInt()
        refreshWaveform()
    }

    /**
     * Scroll to make sure the given offset is visible
     */
    private fun setOffsetGoalNoUpdate(offset: Int) {
        if (isUserDragging) return

        val targetOffset = clampOffset(offset)
        scrollOffsetGoal = targetOffset
    }

    /**
     * Scroll to make sure the given offset is visible
     */
    private fun setOffsetGoal(offset: Int) {
        setOffsetGoalNoUpdate(offset)
        refreshWaveform()
    }

    override fun onWaveformTapped() {
    }

    /**
     * Since && binds tighter than ||, this refreshes when the goal differs and no marker is being
     * nudged, or when playing, or while a fling is active; this is what keeps the animations
     * moving.
     */
    override fun onLayoutChanged() {
        viewWidthPx = waveformView.measuredWidth
        if (scrollOffsetGoal != scrollOffset && !isAdjustingMarker || player.isPlaying || scrollVelocity != 0) {
            refreshWaveform()
        }
    }

    override fun onZoomIn() {
        zoomIn()
    }

    override fun onZoomOut() {
        zoomOut()
    }

    /**
     * MIN_FLING_VELOCITY is the fling decay applied per refresh, SCROLL_SNAP_THRESHOLD is the
     * distance beyond which easing moves a tenth of the gap, and TAP_TIMEOUT_MS is the longest
     * touch counted as a tap.
     */
    private companion object {
        private const val MIN_FLING_VELOCITY = 80
        private const val SCROLL_SNAP_THRESHOLD = 10
        private const val TAP_TIMEOUT_MS = 300L
    }
}
