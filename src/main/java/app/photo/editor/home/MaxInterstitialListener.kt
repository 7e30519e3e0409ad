package app.photo.editor.home

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.galsanor.accessoriesphotoedit.home.HomeActivity

/**
 * Once the MAX interstitial is closed, or cannot show, the next one is loaded and the home screen
 * goes on with its action.
 */
class MaxInterstitialListener(private val activity: HomeActivity) : MaxAdListener {

    override fun onAdLoaded(ad: MaxAd) {}

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {
        activity.loadMaxAd()
        activity.proceedAfterInterstitial()
    }

    override fun onAdClicked(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        activity.loadMaxAd()
        activity.proceedAfterInterstitial()
    }
}
