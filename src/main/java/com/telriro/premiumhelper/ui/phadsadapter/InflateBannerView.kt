package com.telriro.premiumhelper.ui.phadsadapter

import android.view.LayoutInflater
import android.view.View
import kotlin.jvm.internal.Ref

suspend fun AdLoader.inflateBannerView(viewRef: Ref.ObjectRef<View>){
    val inflater = LayoutInflater.from(context)
    // The result goes through viewRef so the caller can read it after withContext returns.
    viewRef.element = inflater.inflate(bannerLayoutId, null)
    val binding = viewRef.element
    // Measuring with no constraints gives the view's natural size.
    binding?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
}
