/*
 * A floating overlay lists debug log entries from one of three sections (analytics, network or
 * ads), filtered by a title search. Entries come from PremiumHelper's debugData, while
 * debugDataManager handles listener registration, clearing and export. Changes in data, section,
 * filter or expanded state all lead to refreshList, which filters the chosen list, submits it to
 * the adapter and scrolls to the end. Refreshes triggered by data changes are skipped while the
 * overlay is minimized. The filter's coroutine scope lives only between attach and detach.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DebugModeDialogBinding
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@SuppressLint("ClickableViewAccessibility")
internal class DebugModeDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), DebugDataListener {
    private val binding = DebugModeDialogBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val adapter = LogAdapter()
    /**
     * When this is null, registration, clearing and export are all no-ops. It must be set before
     * attach to receive onDataChanged callbacks.
     */
    internal var debugDataManager: DebugDataManager? = null

    /**
     * Picks the entry list that refreshList reads. The show* handlers only refresh when this value
     * actually changes.
     */
    private var section: DebugSection = DebugSection.ANALYTICS
    private var minimized: Boolean = false
    private var draggable: Boolean = false

    /**
     * Stores the size restored when the overlay is expanded. It stays 0 until
     * setInitialPositionAndSize is called.
     */
    private var expandedWidth: Int = 0
    private var expandedHeight: Int = 0

    /**
     * Holds the difference between the view position and the finger's raw screen position at
     * touch-down, so the view keeps its grip point while moving.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    /**
     * A new scope is created on each attach and cancelled on detach, so filter collection never
     * outlives the window.
     */
    private var scope: CoroutineScope? = null
    /**
     * Holds the raw EditText text. It starts as "" and is written on every keystroke.
     */
    private val filterFlow = MutableStateFlow("")

    init {
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        isClickable = true
        isFocusable = true

        binding.logsList.layoutManager = LinearLayoutManager(context)
        binding.logsList.adapter = adapter
        binding.collapseExpandButton.setOnClickListener { toggleMinimize(it) }
        binding.refreshButton.setOnClickListener { onRefreshClick(it) }
        binding.shareButton.setOnClickListener { onShareClick(context, it) }
        binding.analyticsButton.setOnClickListener { showAnalytics(it) }
        binding.networkButton.setOnClickListener { showNetwork(it) }
        binding.adsButton.setOnClickListener { showAds(it) }

        setupFilter()

        setOnTouchListener { v, ev -> onDragTouch(v, ev) }
    }

    /**
     * Besides placing the view, this records the size that setMinimized restores on expand.
     */
    internal fun setInitialPositionAndSize(width: Int, height: Int, leftMargin: Int, topMargin: Int) {
        expandedWidth = width
        expandedHeight = height
        val lp = LayoutParams(width, height).apply {
            this.leftMargin = leftMargin
            this.topMargin = topMargin
        }
        layoutParams = lp
    }

    /**
     * Truncates rather than rounds, so at density 2.75, 10 dp gives 27.5 and returns 27.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    fun show() {
        visibility = VISIBLE
        draggable = true
        // Showing always expands the overlay. With layout params present, setMinimized(false)
        // refreshes the list, and refreshIfExpanded then refreshes it again.
        setMinimized(false)
        refreshIfExpanded()
    }

    fun hide() {
        visibility = GONE
        draggable = false
    }

    internal fun isDraggable(): Boolean = draggable

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Refresh the list once the filter text has settled
        scope?.launch {
            // Waits 500 ms of quiet typing. distinctUntilChanged runs before trim, so "a" and "a "
            // both pass through. The emitted value is ignored, because refreshList rereads the
            // EditText.
            filterFlow
                .debounce(500)
                .distinctUntilChanged()
                .map { it.trim() }
                .collectLatest {
                    onFilterChanged()
                }
        }

        // Registers after the scope exists. The refresh then picks up entries added while the
        // overlay was detached.
        debugDataManager?.addListener(this)
        refreshIfExpanded()
    }

    override fun onDataChanged() {
        // View.post runs the refresh on the UI thread via this view's queue, whichever thread
        // reports the change.
        post { refreshOnDataChanged() }
    }

    override fun onDetachedFromWindow() {
        scope?.cancel()
        scope = null
        debugDataManager?.removeListener(this)
        super.onDetachedFromWindow()
    }

    internal fun refreshOnDataChanged() {
        refreshIfExpanded()
    }

    private fun setupFilter() {
        binding.edtFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterFlow.value = s.toString()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    internal fun onFilterChanged() {
        refreshList()
    }

    internal fun toggleMinimize(view: View) {
        setMinimized(!minimized)
    }

    private fun setMinimized(minimized: Boolean) {
        this.minimized = minimized
        // Without layout params, only the flag is recorded, and content, size and colour stay
        // unchanged.
        val params = layoutParams ?: return
        
        if (this.minimized) {
            binding.content.visibility = GONE
            binding.collapseExpandButton.text = "Expand"
            // Minimized mode shrinks to wrap content and switches to a translucent blue tint.
            params.width = LayoutParams.WRAP_CONTENT
            params.height = LayoutParams.WRAP_CONTENT
            setBackgroundColor(Color.argb(200, 63, 81, 181))
        } else {
            binding.content.visibility = VISIBLE
            binding.collapseExpandButton.text = "Collapse"
            params.width = expandedWidth
            params.height = expandedHeight
            setBackgroundColor(Color.argb(200, 0, 0, 0))
            // Refreshes on expand because refreshIfExpanded skips updates while minimized.
            refreshList()
        }
        
        layoutParams = params
    }

    internal fun onRefreshClick(view: View) {
        // The list is not redrawn here; it updates only if the manager reports a change.
        debugDataManager?.clearLogs()
    }

    internal fun onShareClick(context: Context, view: View) {
        debugDataManager?.exportLogs(context)
    }

    internal fun showAnalytics(view: View) {
        if (section != DebugSection.ANALYTICS) {
            section = DebugSection.ANALYTICS
            refreshList()
        }
    }

    internal fun showNetwork(view: View) {
        if (section != DebugSection.NETWORK) {
            section = DebugSection.NETWORK
            refreshList()
        }
    }

    internal fun showAds(view: View) {
        if (section != DebugSection.ADS) {
            section = DebugSection.ADS
            refreshList()
        }
    }

    // Moves the dialog with the finger while dragging is enabled
    internal fun onDragTouch(view: View, event: MotionEvent): Boolean {
        // Returning false while not draggable lets touches pass on unhandled.
        if (!draggable) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // For example, view.x 100 and rawX 250 give an offset of -150. A later rawX of 300
                // then places the view at x 150.
                dragOffsetX = view.x - event.rawX
                dragOffsetY = view.y - event.rawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // A zero-duration animation moves the view immediately to the finger.
                view.animate()
                    .x(event.rawX + dragOffsetX)
                    .y(event.rawY + dragOffsetY)
                    .setDuration(0)
                    .start()
                return true
            }
        }
        // Up, cancel and other actions are not consumed.
        return false
    }

    private fun refreshIfExpanded() {
        if (minimized) return
        refreshList()
    }

    private fun refreshList() {
        // Reads from the PremiumHelper singleton, not from debugDataManager.
        val manager = PremiumHelper.getInstance().debugData
        val allItems = when (section) {
            DebugSection.ANALYTICS -> manager.analyticsEntries
            DebugSection.NETWORK -> manager.networkEntries
            DebugSection.ADS -> manager.adEntries
        }

        val search = binding.edtFilter.text.toString().trim()
        val filtered = allItems.filter {
            // The match is case-sensitive. An empty search matches every entry.
            it.title.contains(search)
        }
        adapter.submitList(filtered)
        // Posted so the scroll runs after the submitted list is queued on the RecyclerView.
        binding.logsList.post { scrollToLatest() }
    }

    private fun scrollToLatest() {
        binding.logsList.scrollToPosition(adapter.itemCount - 1)
    }
}
