/*
 * Contract for app and device helpers: store name, opening URLs and the store page, package and
 * process checks, install age, a share chooser, and the app icon and label.
 */
package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.content.Context
import android.content.Intent

interface ExternalUtils {
    fun getStoreName(context: Context): String
    fun openUrl(context: Context, url: String)
    fun isAnyPackageInstalled(context: Context, packageNames: List<String>): Boolean
    fun isMainProcess(context: Context): Boolean
    fun getProcessName(context: Context): String?
    fun getInstallTime(context: Context): Long
    fun getDaysSinceInstall(context: Context): Int
    fun showChooser(context: Context, intent: Intent, title: String)
    /**
     * The delay flag asks the implementation to wait before opening the store page.
     */
    fun openGooglePlay(activity: Activity, delay: Boolean)
    fun getAppIcon(context: Context): Int
    fun getAppLabel(context: Context): String
}
