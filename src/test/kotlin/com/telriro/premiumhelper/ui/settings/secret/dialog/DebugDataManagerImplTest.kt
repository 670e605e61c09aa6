/*
 * Checks DebugDataManagerImpl's in-memory log. Entries are kept only after setEnabled(true), and
 * each recorded entry notifies the listeners. The entry lists are capped at the newest 1000, and
 * exportLogs writes a CSV that is shared through a chooser.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugDataManagerImplTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manager = DebugDataManagerImpl()

    @Test
    fun onlyEnabledLoggingKeepsTheNewest1000EntriesAndTellsListeners() {
        var changes = 0
        manager.addListener(object : DebugDataListener {
            override fun onDataChanged() { changes++ }
        })
        manager.trackEvent("dropped", "")
        // While disabled, trackEvent records nothing and notifies nobody.
        assertEquals(0, changes)

        manager.setEnabled(true)
        manager.setScreenName("Home")
        manager.logNetwork("config", "500", isSuccess = false)
        repeat(999) { manager.trackEvent("event $it", "") }
        manager.logAd("banner", Color.GREEN)
        // One network log, 999 events and one ad log make 1001 entries and 1001 notifications;
        // setEnabled and setScreenName add none. With a cap of 1000 the oldest entry, the network
        // one, is dropped, so the analytics list starts at event 0.
        assertEquals(1001, changes)
        assertEquals(emptyList<LogEntry>(), manager.getNetworkEntries())
        assertEquals(Color.GREEN, manager.getAdEntries().single().tintColor)
        assertEquals("event 0", manager.getAnalyticsEntries().first().title)

        // clearLogs empties the lists but keeps the screen name, which the new entry below still
        // carries. That failed network entry is tinted red.
        manager.clearLogs()
        manager.logNetwork("config", "500", isSuccess = false)
        val failed = manager.getNetworkEntries().single()
        assertEquals(Color.RED, failed.tintColor)
        assertEquals("Home", failed.screenName)
        assertEquals(emptyList<LogEntry>(), manager.getAnalyticsEntries())
    }

    @Test
    fun exportSharesTheLogsAsCsvThroughTheProvider() {
        manager.setEnabled(true)
        manager.trackEvent("paywall", "say \"hi\"")
        manager.exportLogs(app)

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The stream is a content URI from the provider, read back through the content resolver.
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val csv = app.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        // Every field is quoted and embedded quotes are doubled. The screen is Unknown because
        // none was set on this manager, and each row ends with a newline.
        assertTrue(csv, csv.endsWith("\"ANALYTICS\",\"Unknown\",\"paywall\",\"say \"\"hi\"\"\"\n"))
    }
}
