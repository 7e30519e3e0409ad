// Stand-in for Google AdMob's FullScreenContentCallback: told when a full-screen ad is shown and
// closed.
package com.google.android.gms.ads;

/** Full-screen ad callbacks; override the ones you need. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
