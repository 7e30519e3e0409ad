// Stand-in for AppLovin MAX's MaxInterstitialAd: loads never fill unless a test sets testFill; a
// shown ad is closed by the person straight away. Outcomes arrive on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** A full-screen MAX ad for one ad unit; each load readies it for one show. */
public class MaxInterstitialAd {

    /** Test switch: when true, loads fill. Off by default, so loads fail with "No fill". */
    public static boolean testFill = false;

    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; onAdLoaded (now ready) or onAdLoadFailed is posted to the main looper. */
    public void loadAd() {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new NoFill());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a ready ad: it stops being ready, then onAdDisplayed and onAdHidden are posted. */
    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
                listener.onAdHidden(ad);
            }
        });
    }
}
