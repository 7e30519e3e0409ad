// Stand-in for Google AdMob's InterstitialAd: loads never fill unless a test sets testFill; a
// filled ad, when shown, is closed by the person straight away. Outcomes arrive on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad, shown once. */
public abstract class InterstitialAd {

    /** Test switch: when true, loads fill. Off by default, so loads fail with "No fill.". */
    public static boolean testFill = false;

    /** Loads an ad; the outcome is posted to the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                callback.onAdLoaded(new LoadedAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    /** A filled ad: showing it posts "shown" then "dismissed"; a second show fails. */
    private static final class LoadedAd extends InterstitialAd {

        private FullScreenContentCallback callback;
        private boolean shown;

        @Override
        public void show(Activity activity) {
            FullScreenContentCallback target = callback;
            boolean reused = shown;
            shown = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target == null) {
                    return;
                }
                if (reused) {
                    target.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                } else {
                    target.onAdShowedFullScreenContent();
                    target.onAdDismissedFullScreenContent();
                }
            });
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }
    }
}
