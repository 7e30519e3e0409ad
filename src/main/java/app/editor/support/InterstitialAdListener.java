/*
 * Handles the MAX interstitial for the editor screen and acts only when the ad is hidden. At that
 * point it asks the activity to load the next interstitial and then runs the activity's save
 * handling. Load failures and display failures are ignored.
 */
package app.editor.support;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.galsanor.accessoriesphotoedit.editor.EditorActivity;

public final class InterstitialAdListener implements MaxAdListener {

    public final EditorActivity editorActivity;

    public InterstitialAdListener(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        editorActivity.loadMaxInterstitialAd();
        editorActivity.handleSaveClick();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }
}
