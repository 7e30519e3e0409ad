// Stand-in for AppLovin MAX's MaxAdView (banner): loads never fill unless a test sets testFill.
// Outcomes arrive on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/** A MAX banner declared in a layout; its ad unit comes from an optional adUnitId attribute. */
public class MaxAdView extends FrameLayout {

    /** Test switch: when true, loads fill. Off by default, so loads fail with "No fill". */
    public static boolean testFill = false;

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String unit = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("adUnitId".equals(attrs.getAttributeName(i))) {
                unit = attrs.getAttributeValue(i);
            }
        }
        adUnitId = unit;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Loads a banner; onAdLoaded or onAdLoadFailed is posted to the main looper. */
    public void loadAd() {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fill) {
                MaxAd ad = () -> adUnitId;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new NoFill());
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
