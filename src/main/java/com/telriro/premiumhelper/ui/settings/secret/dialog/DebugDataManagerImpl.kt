/*
 * Records debug events as log entries in a bounded in-memory FIFO queue, tells listeners about
 * changes and exports everything as a shared CSV file. logAd, logNetwork and trackEvent each build
 * a LogEntry stamped with the current time and the last screen name given to setScreenName.
 * appendEntry then discards the entry unless recording is enabled, evicts the oldest entry past
 * the cap and notifies listeners. The per-type getters return filtered snapshots. exportLogs
 * writes buildCsv output to the cache directory and opens a share chooser through a FileProvider
 * URI.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

class DebugDataManagerImpl : DebugDataManager, DebugEventLogger {

    /**
     * Oldest entry sits at the head, so poll evicts it and offer appends the newest at the tail.
     */
    private val entries: Queue<LogEntry> = LinkedList()
    /**
     * Copied into each entry when it is created, so later setScreenName calls do not relabel
     * existing entries; "Unknown" until the first call.
     */
    private var screenName = "Unknown"
    /**
     * Notified synchronously, in the order they were added, after every append and clear; adding a
     * listener twice makes it fire twice.
     */
    private val listeners = mutableListOf<DebugDataListener>()

    /**
     * Starts false, so nothing is recorded until setEnabled(true); turning it off keeps the
     * existing entries.
     */
    private var enabled = false

    val isEnabled: Boolean
        get() = enabled

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun setScreenName(screenName: String) {
        this.screenName = screenName
    }

    override fun addListener(listener: DebugDataListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: DebugDataListener) {
        listeners.remove(listener)
    }

    /**
     * Ad entries carry empty details and the caller's tint colour unchanged.
     */
    override fun logAd(title: String, tintColor: Int) {
        appendEntry(
            LogEntry(
                timestamp = System.currentTimeMillis(),
                type = LogEntryType.ADS,
                screenName = screenName,
                title = title,
                details = "",
                tintColor = tintColor
            )
        )
    }

    /**
     * Failed requests are tinted red; successful ones get a null tint.
     */
    override fun logNetwork(title: String, details: String, isSuccess: Boolean) {
        appendEntry(
            LogEntry(
                timestamp = System.currentTimeMillis(),
                type = LogEntryType.NETWORK,
                screenName = screenName,
                title = title,
                details = details,
                tintColor = if (isSuccess) null else Color.RED
            )
        )
    }

    /**
     * No tintColor is passed, so LogEntry's default is used.
     */
    override fun trackEvent(eventName: String, details: String) {
        appendEntry(
            LogEntry(
                timestamp = System.currentTimeMillis(),
                type = LogEntryType.ANALYTICS,
                screenName = screenName,
                title = eventName,
                details = details
            )
        )
    }

    /**
     * Listeners are notified even when the queue was already empty or recording is off.
     */
    override fun clearLogs() {
        entries.clear()
        notifyListeners()
    }

    private fun appendEntry(entry: LogEntry) {
        // A disabled manager drops the entry without notifying listeners.
        if (!isEnabled) return
        // Drop the oldest entry once the log is full
        if (entries.size >= MAX_ENTRIES) {
            // With 1000 entries stored, the next append polls the first one away, so the size
            // stays at 1000.
            entries.poll()
        }
        entries.offer(entry)
        notifyListeners()
    }

    /**
     * Each call returns a new list in insertion order; later appends do not change it.
     */
    fun getAdEntries() = entries.filter { it.type == LogEntryType.ADS }.toList()

    fun getAnalyticsEntries() = entries.filter { it.type == LogEntryType.ANALYTICS }.toList()

    fun getNetworkEntries() = entries.filter { it.type == LogEntryType.NETWORK }.toList()


    /**
     * The millisecond timestamp gives every export its own file, and earlier exports stay in the
     * cache. All stored entries are written whether or not recording is enabled.
     */
    override fun exportLogs(context: Context) {
        val fileName = "debug_mode_logs_${System.currentTimeMillis()}.csv"
        val cacheDir = context.cacheDir
        val logFile = File(cacheDir, fileName)

        try {
            FileOutputStream(logFile).use { outputStream ->
                val csvData = buildCsv()
                // Kotlin's toByteArray encodes as UTF-8 by default.
                outputStream.write(csvData.toByteArray())
            }

            val contentUri: Uri? =
                try {
                    // The authority must match a FileProvider declared in the app manifest whose
                    // paths cover the cache directory; otherwise IllegalArgumentException is
                    // thrown and the share is skipped after the toast.
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.com.telriro.premiumhelper.share",
                        logFile
                    )
                } catch (e: IllegalArgumentException) {
                    Toast.makeText(context, "Error sharing file: ${e.message}", Toast.LENGTH_LONG)
                        .show()
                    null
                }

            if (contentUri != null) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                    type = "text/csv"
                    // Lets the receiving app read the content URI without its own storage access.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                val chooserIntent = Intent.createChooser(shareIntent, "Share QA Logs")
                // Required when context is not an Activity, such as the application context, since
                // starting an activity from such a context without it fails.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooserIntent)
            }

        } catch (e: IOException) {
            // A write failure shows a toast, and no share is attempted.
            Toast.makeText(context, "Failed to export logs: ${e.message}", Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun notifyListeners() {
        // Listeners must not add or remove listeners inside onDataChanged, because this list is
        // iterated directly.
        listeners.forEach { it.onDataChanged() }
    }

    private fun buildCsv(): String {
        val builder = StringBuilder()
        // Formats with millisecond precision in the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

        // Header columns follow the same order as the five fields written per row.
        builder.append("\"Date & time\",\"Type\",\"Screen Name\",\"Title\",\"Details\"\n")

        entries.forEach { log ->
            val dateTime = dateFormat.format(Date(log.timestamp))
            // CSV escaping doubles embedded quotes, so the text say "hi" becomes say ""hi"" inside
            // the quoted field.
            val newDetails = log.details.replace("\"", "\"\"")
            val newTitle = log.title.replace("\"", "\"\"")

            builder.append("\"$dateTime\",")
            // Writes the enum name such as NETWORK, not its numeric id.
            builder.append("\"${log.type}\",")
            builder.append("\"${log.screenName}\",")
            builder.append("\"$newTitle\",")
            builder.append("\"$newDetails\"\n")
        }

        return builder.toString()
    }

    companion object {
        /**
         * Upper bound on stored entries, enforced in appendEntry.
         */
        private const val MAX_ENTRIES = 1000
    }
}
