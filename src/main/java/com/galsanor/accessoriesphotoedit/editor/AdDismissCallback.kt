package com.galsanor.accessoriesphotoedit.editor

import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Once the AdMob interstitial is closed, the next one is requested and the pending save runs.
 */
class AdDismissCallback(private val activity: EditorActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
        activity.loadInterstitialAd()
        activity.handleSaveClick()
    }
}
