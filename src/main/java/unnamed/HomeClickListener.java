/*
 * Turns taps on the home screen into actions. Each listener is built with one integer actionId,
 * and that value picks the branch in onClick. Cases 0 to 3 log the same analytics event and then
 * navigate. The two filter branches also record the chosen HomeFilter on both the static
 * HomeActivity.selectedFilter and the activity's own field. They then either show an interstitial
 * ad or go straight on. The remaining branches hide one of two quit dialogs or finish the
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.ktx.Firebase;
import com.galsanor.accessoriesphotoedit.R;
import com.galsanor.accessoriesphotoedit.common.util.JNIManager;
import com.galsanor.accessoriesphotoedit.home.HomeActivity;
import com.galsanor.accessoriesphotoedit.select_photo.GalleryListImageActivity;
import com.galsanor.accessoriesphotoedit.setting.SettingActivity;
import com.galsanor.accessoriesphotoedit.shop.ShopActivity;

import app.photo.editor.common.data.AppPrefs;
import app.photo.editor.common.data.HomeFilter;
import app.photo.editor.common.view.ViewUtils;

/**
 * Handles the home screen buttons, picked by actionId.
 */
public final class HomeClickListener implements View.OnClickListener{

	/**
	 * Selects the branch in onClick; only 0 through 7 are handled.
	 */
	public final int actionId;
	public final HomeActivity activity;

	public HomeClickListener(int actionId, HomeActivity activity) {
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (actionId) {
			case 0: {
				// Cases 0 to 3 all log the same event, using "home_body" as both the event name
				// and the ITEM_ID value.
				ParametersBuilder params = new ParametersBuilder();
				params.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("home_body", params.getBundle());
				// The filter is stored before the ad check, so both fields hold Beauty whichever
				// branch below runs.
				HomeActivity.selectedFilter = HomeFilter.Beauty;
				activity.filter = HomeFilter.Beauty;
				// The ad is shown only when the preference under key12 is true, the application
				// reports adReady, and the preference under key8 is false. A missing key reads as
				// false for both.
				if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false)
						&& activity.customApplication.adReady
						&& !AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)) {
					activity.showInterstitialAd(activity);
				} else {
					activity.startActivity(new Intent(activity, GalleryListImageActivity.class));
					ViewUtils.applyOpenTransition(activity);
				}
				break;
			}
			case 1: {
				ParametersBuilder params = new ParametersBuilder();
				params.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("home_body", params.getBundle());
				HomeActivity.selectedFilter = HomeFilter.Camera;
				activity.filter = HomeFilter.Camera;
				if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false)
						&& activity.customApplication.adReady
						&& !AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)) {
					activity.showInterstitialAd(activity);
				} else {
					// Without the ad, this branch goes through the activity's camera permission
					// check rather than opening the gallery.
					activity.checkCameraPermissionAndOpen();
				}
				break;
			}
			case 2: {
				ParametersBuilder params = new ParametersBuilder();
				params.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("home_body", params.getBundle());
				activity.startActivity(new Intent(activity, ShopActivity.class));
				ViewUtils.applyOpenTransition(activity);
				break;
			}
			case 3: {
				ParametersBuilder params = new ParametersBuilder();
				params.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("home_body", params.getBundle());
				activity.startActivity(new Intent(activity, SettingActivity.class));
				ViewUtils.applyOpenTransition(activity);
				break;
			}
			// Cases 4 and 6 each hide a different quit dialog, while cases 5 and 7 both close the
			// home activity.
			case 4:
				ViewUtils.hide(activity.findCachedView(R.id.dialog_quit));
				break;
			case 5:
				activity.finish();
				break;
			case 6:
				ViewUtils.hide(activity.findCachedView(R.id.dialog_quit_normal));
				break;
			case 7:
				activity.finish();
				break;
			// Any actionId outside 0 to 7 lands here, and throwing null raises a
			// NullPointerException.
			default:
				throw null;
		}
	}
}
