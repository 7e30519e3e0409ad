package app.photo.editor.home

import com.galsanor.accessoriesphotoedit.home.HomeActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Once the AdMob interstitial is closed, or cannot show, the home screen goes on with its action.
 */
class InterstitialCallback(private val activity: HomeActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
        activity.proceedAfterInterstitial()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.interstitialAd = null
        activity.proceedAfterInterstitial()
    }
}
