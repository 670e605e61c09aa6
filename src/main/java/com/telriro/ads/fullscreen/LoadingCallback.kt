/*
 * Receives notice when an ad load starts, finishes, or fails.
 */
package com.telriro.ads.fullscreen

import android.app.Activity

import com.telriro.ads.AdErrorCode

interface LoadingCallback {
    fun onLoadStarted()
    fun onLoadFinished()
    fun onLoadFailed(activity: Activity, error: AdErrorCode.LoadError)
}
