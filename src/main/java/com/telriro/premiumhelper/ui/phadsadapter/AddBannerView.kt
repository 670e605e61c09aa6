/*
 * Inflates the banner layout with no parent, appends the view to bannerViews and returns the add
 * result.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.LayoutInflater

suspend fun AdLoader.addBannerView(): Boolean {
    val inflater = LayoutInflater.from(context)

    val view = inflater.inflate(bannerLayoutId, null)
    return bannerViews.add(view)
}
