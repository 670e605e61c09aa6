/*
 * Shows one banner at a time in a vertical, horizontally centred layout, starting with a Google
 * Mobile Ads banner and switching to a Facebook banner through listener callbacks. Loading starts
 * in the constructor only when AdsManager reports ads enabled and the user is not premium. Each
 * network's view is created once, added as a child, hidden before every load, and made visible
 * again by a listener callback that also hides the other view, or by setShowAds. Both load methods
 * and the callbacks check the showAds and destroyed flags, and the host forwards pause, resume and
 * destroy.
 */
package com.ralroza.firebase.ads;

import app.common.ads.AdsManager;
import app.common.ads.BoolRes;
import a.d.b.a.a.a_2;
import a.d.b.a.a.c_2;
import a.d.b.a.a.d_2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;

/**
 * A custom view naming BannerAds, which extends from LinearLayout
 */

public class BannerAds extends LinearLayout {
    public com.google.android.gms.ads.AdView adMobView;
    public com.facebook.ads.AdView facebookAdView;

    /**
     * When false, both load methods return at once.
     */
    public boolean showAds = true;
    /**
     * Set only by destroy and never cleared, so afterwards no loads start and late callbacks leave
     * visibility alone.
     */
    public boolean destroyed;
    /**
     * A latch that lets a Facebook error fall back to AdMob only once for the life of this view,
     * since it is never reset.
     */
    public boolean adLoadFailed;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        AdsManager adsManager = AdsManager.getInstance(context);
        if (adsManager.isAdsEnabled() && !AdsManager.isPremium(context)) {
            loadAdMobBanner();
        }
    }

    /**
     * Converts the width from pixels to dp by dividing by density; for example, 1080 px at density
     * 3.0 gives 360, which is passed with the context to d_2.a.
     */
    private d_2 getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return d_2.a(getContext(), adWidth);
    }

    public final void loadAdMobBanner() {
        if (!showAds || destroyed) return;
        // The view is built and its listener wired only on the first call, and later calls reuse
        // it.
        if (adMobView == null) {
            adMobView = new com.google.android.gms.ads.AdView(getContext());
            adMobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adMobView.setAdSize(getAdSize());
            addView(adMobView);
            // f reloads this banner, j shows it when showAds is set and hides the Facebook view,
            // and g hands over to the Facebook banner.
            adMobView.setAdListener(new a_2() {
                @Override
                public void f() {
                    loadAdMobBanner();
                }

                @Override
                public void j() {
                    if (destroyed) return;
                    if (showAds) adMobView.setVisibility(VISIBLE);
                    if (facebookAdView != null) {
                        facebookAdView.setVisibility(GONE);
                    }
                }

                @Override
                public void g(int i) {
                    loadFacebookBanner();
                }
            });
        }
        // Hidden before each request, it becomes visible again only through listener j or
        // setShowAds.
        adMobView.setVisibility(GONE);
        adMobView.b(new c_2.a_2().d());
    }

    public final void loadFacebookBanner() {
        if (!showAds || destroyed) return;
        if (facebookAdView == null) {
            // The is_tablet boolean resource picks the 90 height on tablets and 50 otherwise.
            facebookAdView = new com.facebook.ads.AdView(getContext(), "YOUR_PLACEMENT_ID",
                    getResources().getBoolean(BoolRes.is_tablet) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
            addView(facebookAdView);
            facebookAdView.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (destroyed) return;
                    if (showAds) facebookAdView.setVisibility(VISIBLE);
                    if (adMobView != null) {
                        adMobView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A click starts a new Facebook load.
                    loadFacebookBanner();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Only the first error hands over to AdMob, so the two networks cannot keep
                    // passing failures back and forth.
                    if (!adLoadFailed) {
                        adLoadFailed = true;
                        loadAdMobBanner();
                    }
                }
            });
        }
        facebookAdView.setVisibility(GONE);
        facebookAdView.loadAd();
    }

    /**
     * The flag is set first so callbacks that arrive later return early; then a() is called on the
     * AdMob view and destroy() on the Facebook view, each only if it was created.
     */
    public void destroy() {
        destroyed = true;
        if (adMobView != null) {
            adMobView.a();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
    }

    /**
     * Forwards only to the AdMob view, and does nothing if it was never created.
     */
    public void pause() {
        if (adMobView != null) {
            adMobView.c();
        }
    }

    public void resume() {
        if (adMobView != null) {
            adMobView.d();
        }
    }

    /**
     * After applying visibility to both existing views, this calls loadAdMobBanner, which returns
     * at once when showAds is false. When showAds is true, it starts a hidden AdMob reload while
     * any Facebook view stays visible.
     */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        if (adMobView != null) {
            adMobView.setVisibility(showAds ? VISIBLE : GONE);
        }
        if (facebookAdView != null) {
            facebookAdView.setVisibility(showAds ? VISIBLE : GONE);
        }
        loadAdMobBanner();
    }
}
