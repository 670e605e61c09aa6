/*
 * Robolectric runs LogsFragment's logs page end to end inside a bare FragmentActivity. Each show()
 * adds a fresh fragment, and settle() pumps the main looper until a condition holds, because the
 * files are read on another thread and the results come back on the main thread. The single test
 * first shows the page with no log folder. It then writes two files to cacheDir/ph_logs, shows a
 * new page, opens one file, shares it and presses back twice, so each step relies on the state the
 * step before it left.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogsFragmentTest {
    /** The SDK's settings screen is not in the tree: a plain activity hosts the page as it would. */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun show() = LogsFragment().also {
        // commitNow runs the transaction at once, so the view and its binding exist when show()
        // returns; a later call stacks another fragment in the same container.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /** The files are listed and read on an IO thread. */
    private fun settle(done: () -> Boolean) {
        // At most 300 rounds: each advances the paused main looper's clock by 10 ms and runs what
        // is due, then sleeps 10 ms of real time so the worker thread can progress.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        fail("the page did not settle")
    }

    @Test
    fun listsOpensSharesAndClosesTheSdkLogs() {
        val empty = show()
        // A set adapter marks that loading ended; with no ph_logs folder yet, the list is empty.
        settle { empty.binding.rvLogs.adapter != null }
        assertEquals(0, empty.binding.rvLogs.adapter!!.itemCount)

        val folder = File(host.cacheDir, "ph_logs").apply { mkdirs() }
        File(folder, "a.log").writeText("<p>first #1 at 100%</p>")
        File(folder, "b.log").writeText("second")
        // A new page is needed because the first one listed the folder before these files existed.
        val page = show()
        val list = page.binding.rvLogs
        // This waits for both rows to be laid out, not only for the adapter, since the rows' text
        // is read next.
        settle { list.childCount == 2 }
        assertEquals(listOf("a.log", "b.log"), list.children.map { (it as TextView).text.toString() }.toList())

        list.getChildAt(0).performClick()
        val web = shadowOf(page.binding.logsWebView)
        // Taken as it is: "#" and "%" are no URL encoding.
        settle { web.lastLoadDataWithBaseURL != null }
        assertEquals("<p>first #1 at 100%</p>", web.lastLoadDataWithBaseURL.data)

        // A mail app takes the share.
        shadowOf(host.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "mail.Send" } })
        page.binding.ivShareLog.performClick()
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared URI names a.log, the file that is open, not b.log.
        assertEquals("content://com.ralroza.musiccutter.com.telriro.premiumhelper.share/debug_logs/ph_logs/a.log", stream.toString())

        // Back closes the open log first, then leaves.
        page.binding.ivBack.performClick()
        assertEquals(View.GONE, page.binding.logsOpenLayout.visibility)
        assertFalse(host.isFinishing)
        page.binding.ivBack.performClick()
        assertTrue(host.isFinishing)
    }
}
