/*
 * A RelativeLayout that builds its own contents when constructed and exposes one child view; the
 * shorter constructors delegate to the three-argument one.
 */
package com.telriro.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.res.Layouts;
import app.core.res.ViewIds;

public final class PHNativeAdView extends RelativeLayout {

    public final View listItemLayout;

    public PHNativeAdView(Context context) {
        this(context, null);
    }

    public PHNativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PHNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as root attaches the inflated views as children, which the lookup below
        // needs.
        inflate(context, Layouts.ph_native_ad_layout, this);

        // findViewById returns null if the inflated layout has no view with this id.
        listItemLayout = findViewById(ViewIds.list_item_layout);
    }
}
