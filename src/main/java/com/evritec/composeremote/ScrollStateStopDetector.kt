/*
 * Turns Compose scroll state into start and stop callbacks by polling every 16 ms in an endless
 * loop that ends only when its coroutine is cancelled. Both versions detect the rising edge of
 * isScrollInProgress, refresh a timestamp whenever the position moves, and report a stop once
 * scrolling ended and nothing moved for longer than stopDelayMillis. The caller owns the
 * MutableState holders shared across polls.
 */
package com.evritec.composeremote

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

// Polls the list state about once per frame and reports when scrolling starts and when it has settled.
private suspend fun detectLazyScrollStop(
    listState: LazyListState,
    onScrollStarted: (() -> Unit)?,
    stopDelayMillis: Long,
    onScrollStopped: ((Int, Int) -> Unit)?,
    isScrolling: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>,
    firstIndexState: MutableState<Int>,
    firstOffsetState: MutableState<Int>
) {
    var wasScrolling = false
    while (true) {
        val scrolling = listState.isScrollInProgress
        val firstIndex = listState.firstVisibleItemIndex
        val firstOffset = listState.firstVisibleItemScrollOffset
        val now = Clock.System.now().toEpochMilliseconds()

        // Only the false-to-true edge fires onScrollStarted, so a long scroll calls it once.
        if (scrolling && !wasScrolling) {
            isScrolling.value = true
            lastScrollTime.value = now
            onScrollStarted?.invoke()
        }

        // Any position change restarts the quiet period, so the stop waits until the list stays
        // still.
        if (firstIndexState.value != firstIndex || firstOffsetState.value != firstOffset) {
            firstIndexState.value = firstIndex
            firstOffsetState.value = firstOffset
            lastScrollTime.value = now
        }

        // With stopDelayMillis 300 and the last change at 1000 ms, the stop fires on the first
        // idle poll after 1300 ms. At exactly 1300 it does not, because the comparison is strict.
        if (!scrolling && isScrolling.value && (now - lastScrollTime.value) > stopDelayMillis) {
            isScrolling.value = false
            onScrollStopped?.invoke(firstIndex, firstOffset)
        }

        wasScrolling = scrolling
        // The delay is the loop's only suspension point, so cancellation ends the loop here.
        delay(16L)
    }
}

// Polls the scroll state about once per frame and reports when scrolling starts and when it has settled.
private suspend fun detectScrollStop(
    scrollState: ScrollState,
    onScrollStarted: (() -> Unit)?,
    stopDelayMillis: Long,
    onScrollStopped: ((Int) -> Unit)?,
    isScrolling: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>,
    lastValueState: MutableState<Int>
) {
    var wasScrolling = false
    while (true) {
        val scrolling = scrollState.isScrollInProgress
        val value = scrollState.value
        val now = Clock.System.now().toEpochMilliseconds()

        if (scrolling && !wasScrolling) {
            isScrolling.value = true
            lastScrollTime.value = now
            onScrollStarted?.invoke()
        }

        if (lastValueState.value != value) {
            lastValueState.value = value
            lastScrollTime.value = now
        }

        if (!scrolling && isScrolling.value && (now - lastScrollTime.value) > stopDelayMillis) {
            isScrolling.value = false
            // The callback receives the scroll value read in this same poll.
            onScrollStopped?.invoke(value)
        }

        wasScrolling = scrolling
        delay(16L)
    }
}
