/*
 * Inflates the banner layout into the caller's reference, then measures it unconstrained so its
 * natural size is known before it is attached anywhere.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.view.LayoutInflater
import android.view.View
import kotlin.jvm.internal.Ref

suspend fun AdLoader.inflateBannerView(viewRef: Ref.ObjectRef<View>){
    val inflater = LayoutInflater.from(context)
    viewRef.element = inflater.inflate(bannerLayoutId, null)
    val view = viewRef.element
    view?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
}
