/*
 * Drawer actions written as top-level functions that take the current activity. Sharing builds a
 * plain-text send intent and shows it in a system chooser. The privacy policy and the consent form
 * are handed to the PremiumHelper singleton. Nothing here keeps state.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.telriro.premiumhelper.PremiumHelper

/**
 * Offers the app's store link to any app that takes text.
 */
internal fun shareApp(activity: AppCompatActivity) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity.packageName}")
    // Runs before the chooser is started.
    PremiumHelperWrapper.ignoreNextAppStart()
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
}

internal fun openPrivacyPolicy(activity: AppCompatActivity) {
    PremiumHelper.getInstance().showPrivacyPolicy(activity)
}

/**
 * The consent form where the user changes the ads' privacy options.
 */
internal fun showConsentDialog(activity: AppCompatActivity) {
    PremiumHelper.getInstance().showPrivacyOptionsForm(activity)
}
