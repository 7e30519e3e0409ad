// Stand-in for Google AdMob's AdListener: told how a native ad load ended.
package com.google.android.gms.ads;

/** Load outcome callbacks; override the ones you need. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
