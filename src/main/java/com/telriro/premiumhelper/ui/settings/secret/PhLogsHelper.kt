package com.telriro.premiumhelper.ui.settings.secret

import android.content.Context
import java.io.File
import model.LogFileModel

/**
 * The SDK's log files: the files of the "ph_logs" folder of the app's cache, which the SDK's share
 * provider covers, in name order. No folder gives an empty list.
 */
object PhLogsHelper {
    fun getLogFiles(context: Context): List<LogFileModel> =
        File(context.cacheDir, "ph_logs").listFiles().orEmpty()
            .filter { it.isFile }
            .sortedBy { it.name }
            .map { LogFileModel(it.name, it.absolutePath) }
}
