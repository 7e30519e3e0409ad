package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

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
 * Handles the home screen buttons, picked by actionId. The activity must be a HomeActivity.
 */
public final class HomeClickListener implements View.OnClickListener{

	public final int actionId;
	public final Object activity;

	public HomeClickListener(int actionId, Object activity) {
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (actionId) {
			case 0:
				// Cases 0 to 3 all log the same "home_body" event, so analytics does not tell
				// these buttons apart.
				FirebaseAnalytics analytics0 = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
				ParametersBuilder params0 = new ParametersBuilder();
				params0.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				analytics0.logEvent("home_body", params0.getBundle());
				// The filter goes into both the static and the instance field before the branch,
				// so both hold it whichever path runs.
				HomeFilter beautyFilter = HomeFilter.Beauty;
				HomeActivity.selectedFilter = beautyFilter;
				((HomeActivity) activity).filter = beautyFilter;
				// The interstitial is shown only when all three conditions hold. Otherwise the
				// gallery opens directly.
				if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false)
						&& ((HomeActivity) activity).customApplication.adReady
						&& !AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)) {
					((HomeActivity) activity).showInterstitialAd((HomeActivity) activity);
				} else {
					((HomeActivity) activity).startActivity(new Intent((HomeActivity) activity, GalleryListImageActivity.class));
					ViewUtils.applyOpenTransition((HomeActivity) activity);
				}
				break;
			case 1:
				FirebaseAnalytics analytics1 = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
				ParametersBuilder params1 = new ParametersBuilder();
				params1.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				analytics1.logEvent("home_body", params1.getBundle());
				HomeFilter cameraFilter = HomeFilter.Camera;
				HomeActivity.selectedFilter = cameraFilter;
				((HomeActivity) activity).filter = cameraFilter;
				// Same conditions as case 0. Without the ad, this path goes to the camera
				// permission check instead of the gallery.
				if (AppPrefs.sharedPreferences.getBoolean(JNIManager.key12FromJNI(), false)
						&& ((HomeActivity) activity).customApplication.adReady
						&& !AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)) {
					((HomeActivity) activity).showInterstitialAd((HomeActivity) activity);
				} else {
					((HomeActivity) activity).checkCameraPermissionAndOpen();
				}
				break;
			case 2:
				FirebaseAnalytics analytics2 = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
				ParametersBuilder params2 = new ParametersBuilder();
				params2.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				analytics2.logEvent("home_body", params2.getBundle());
				((HomeActivity) activity).startActivity(new Intent((HomeActivity) activity, ShopActivity.class));
				ViewUtils.applyOpenTransition((HomeActivity) activity);
				break;
			case 3:
				FirebaseAnalytics analytics3 = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
				ParametersBuilder params3 = new ParametersBuilder();
				params3.param(FirebaseAnalytics.Param.ITEM_ID, "home_body");
				analytics3.logEvent("home_body", params3.getBundle());
				Intent intent = new Intent((HomeActivity) activity, SettingActivity.class);
				((HomeActivity) activity).startActivity(intent);
				ViewUtils.applyOpenTransition((HomeActivity) activity);
				break;
			case 4:
				// Cases 4 and 6 only dismiss the two quit dialogs. Cases 5 and 7 confirm them by
				// finishing the activity.
				ConstraintLayout constraintLayout1 = ((ConstraintLayout) ((HomeActivity) activity).findCachedView(R.id.dialog_quit));
				ViewUtils.hide(constraintLayout1);
				break;
			case 5:
				((HomeActivity) activity).finish();
				break;
			case 6:
				ConstraintLayout constraintLayout2 = ((ConstraintLayout) ((HomeActivity) activity).findCachedView(R.id.dialog_quit_normal));
				ViewUtils.hide(constraintLayout2);
				break;
			case 7:
				((HomeActivity) activity).finish();
				break;
			// Any other actionId throws a NullPointerException.
			default:
				throw null;
		}
	}
}
