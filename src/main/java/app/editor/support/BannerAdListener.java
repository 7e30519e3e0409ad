/*
 * Drives the editor screen's MAX banner from its load callbacks. A successful load shows the
 * banner view, starts its auto-refresh, hides the editor's ad container view and sets the
 * activity's isBannerLoaded flag to true. A failed load stops auto-refresh, hides the banner view
 * and sets the flag to false. The other callbacks do nothing.
 */
package app.editor.support;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.galsanor.accessoriesphotoedit.R;
import com.galsanor.accessoriesphotoedit.editor.EditorActivity;

import app.photo.editor.common.view.ViewUtils;

public final class BannerAdListener implements MaxAdViewAdListener {

    public final EditorActivity editorActivity;

    public BannerAdListener(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The view is looked up through the activity on each use instead of being stored, so the
        // listener keeps only the activity reference.
        ViewUtils.show(editorActivity.findView(R.id.banner_ad_view_max));
        ((MaxAdView) editorActivity.findView(R.id.banner_ad_view_max)).startAutoRefresh();
        ViewUtils.hide(editorActivity.findView(R.id.ad_view_editor_activity_container));
        editorActivity.isBannerLoaded = true;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ((MaxAdView) editorActivity.findView(R.id.banner_ad_view_max)).stopAutoRefresh();
        ViewUtils.hide(editorActivity.findView(R.id.banner_ad_view_max));
        editorActivity.isBannerLoaded = false;
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }
}
