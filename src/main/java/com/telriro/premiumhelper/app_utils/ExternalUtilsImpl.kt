/*
 * Implements the helper contract on top of Android system services. Launches of outside activities
 * such as URLs and the store page report back through onExternalActivityStarted, but only after
 * startActivity succeeds. Several lookups catch failures and return a fallback: a null process
 * name, the current time as install time, or an empty label. openGooglePlay may defer
 * openStorePage on the activity's lifecycle scope. openStorePage falls back from the market scheme
 * to the web store URL.
 */
package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.format.DateUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.AppInfoUtils
import com.telriro.premiumhelper.util.ChooserReceiver
import com.telriro.premiumhelper.util.PackageLookup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

class ExternalUtilsImpl : ExternalUtils {
    override fun getStoreName(context: Context): String = AppInfoUtils.getStore(context)

    override fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            // This is reached only if startActivity did not throw, so the helper hears only about
            // launches that happened.
            PremiumHelper.getInstance().onExternalActivityStarted()
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    override fun isAnyPackageInstalled(context: Context, packageNames: List<String>): Boolean {
        for (packageName in packageNames) {
            if (isPackageInstalled(context, packageName)) {
                return true
            }
        }
        return false
    }

    override fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context)
        // A null or empty name, for example when the process list is unavailable, counts as the
        // main process.
        return processName.isNullOrEmpty() || processName == context.packageName
    }

    override fun getProcessName(context: Context): String? {
        try {
            val pid = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE)
            if (manager is ActivityManager) {
                val info: List<ActivityManager.RunningAppProcessInfo>? =
                    manager.runningAppProcesses
                if (info != null) {
                    // Matches this process's pid; if nothing matches, control falls through to
                    // return null.
                    for (proc in info) if (proc.pid == pid) return proc.processName
                }
            }
        } catch (e: Throwable) {
            return null
        }

        return null
    }

    override fun getInstallTime(context: Context): Long = try {
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (e: Throwable) {
        // On failure the install time is now, so getDaysSinceInstall gives 0.
        System.currentTimeMillis()
    }

    override fun getDaysSinceInstall(context: Context): Int {
        // Integer division rounds down: 47 hours since install gives 1 day.
        return ((System.currentTimeMillis() - getInstallTime(context)) / DateUtils.DAY_IN_MILLIS)
            .toInt()
    }

    override fun showChooser(context: Context, intent: Intent, title: String) {
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, ChooserReceiver::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android S a PendingIntent must state its mutability, and FLAG_MUTABLE
                    // is chosen here.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        // Passing the intent sender makes the system notify ChooserReceiver when the user picks a
        // target.
        context.startActivity(
            Intent.createChooser(
                intent,
                title,
                pendingIntent.intentSender
            )
        )
    }

    override fun openGooglePlay(activity: Activity, delay: Boolean) {
        if (activity is LifecycleOwner) {
            // The coroutine is tied to the activity lifecycle, so a pending delay is cancelled if
            // the activity is destroyed.
            activity.lifecycleScope.launch {
                if (delay) {
                    delay(500)
                }

                openStorePage(activity)
            }
        } else {
            // Without a lifecycle scope the delay flag is ignored and the page opens at once.
            openStorePage(activity)
        }
    }

    override fun getAppIcon(context: Context): Int = context.applicationInfo.icon

    override fun getAppLabel(context: Context): String {
        return try {
            // A labelRes of 0 means the label is a plain string rather than a resource.
            if (context.applicationInfo.labelRes == 0) {
                context.applicationInfo.nonLocalizedLabel.toString()
            } else {
                context.getString(context.applicationInfo.labelRes)
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Any non-null lookup result counts as installed.
        return PackageLookup.findInstalledPackage(context, packageName) != null
    }

    fun openStorePage(context: Context) {
        try {
            // Try Google play
            context.startActivity(
                buildStoreIntent("market://details", context.packageName)
            )
            PremiumHelper.getInstance().onExternalActivityStarted()
        } catch (e: ActivityNotFoundException) {
            try {
                // Market (Google play) app seems not installed, let's try to open a webbrowser
                context.startActivity(
                    buildStoreIntent("https://play.google.com/store/apps/details", context.packageName)
                )
                PremiumHelper.getInstance().onExternalActivityStarted()
            } catch (e: Throwable) {
                Logger.e(e, "Failed to open google play")
            }
        }
    }

    fun buildStoreIntent(url: String, packageName: String): Intent {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(String.format("%s?id=%s", url, packageName))
        )
        // These flags launch the store in a separate new task that is not kept in the history
        // stack.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        return intent
    }
}
