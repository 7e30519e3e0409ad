/*
 * Supplies the save and share screen's no-argument callbacks as Kotlin Function0 objects that
 * return Unit. The integer actionId fixed at construction chooses what invoke does. The branches
 * open the shop, close the screen, restart at the home screen, or open the system share chooser
 * for the saved image. The rest hand the image to one of five fixed app packages through
 * SaveAndShareActivity.shareToPackage.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.galsanor.accessoriesphotoedit.home.HomeActivity;
import com.galsanor.accessoriesphotoedit.save_and_share.SaveAndShareActivity;
import com.galsanor.accessoriesphotoedit.shop.ShopActivity;

import app.photo.editor.common.view.ViewUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A no-argument callback for the save and share screen, with the action picked by actionId.
 */
public final class SaveAndShareAction extends Lambda<Unit> implements Function0<Unit> {

	public final int actionId;
	public final SaveAndShareActivity activity;

	public SaveAndShareAction(int actionId, SaveAndShareActivity activity) {
		// The Lambda super call records an arity of 0, matching Function0.
		super(0);
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final Unit invoke() {
		switch (actionId) {
			case 0:
				ParametersBuilder params = new ParametersBuilder();
				params.param(FirebaseAnalytics.Param.ITEM_ID, "go_pro_from_saved_screen");
				activity.firebaseAnalytics.logEvent("go_pro_from_saved_screen", params.getBundle());
				activity.startActivity(new Intent(activity, ShopActivity.class));
				ViewUtils.applyOpenTransition(activity);

				return Unit.INSTANCE;
			case 1:
				activity.finish();

				return Unit.INSTANCE;
			case 2:
				Intent intent = new Intent(activity, HomeActivity.class);
				// CLEAR_TASK only takes effect together with NEW_TASK; the pair clears the current
				// task so the home screen starts as its sole activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

				return Unit.INSTANCE;
			case 3:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(activity.imageUri));
				activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));

				return Unit.INSTANCE;
			case 4:
				SaveAndShareActivity.shareToPackage(activity, "com.facebook.katana");

				return Unit.INSTANCE;
			case 5:
				SaveAndShareActivity.shareToPackage(activity, "com.instagram.android");

				return Unit.INSTANCE;
			case 6:
				SaveAndShareActivity.shareToPackage(activity, "jp.naver.line.android");

				return Unit.INSTANCE;
			case 7:
				SaveAndShareActivity.shareToPackage(activity, "com.google.android.gm");

				return Unit.INSTANCE;
			case 8:
				SaveAndShareActivity.shareToPackage(activity, "com.twitter.android");

				return Unit.INSTANCE;

		}
		// Any actionId outside 0 to 8 falls out of the switch, and throwing null raises a
		// NullPointerException.
		throw null;
	}
}
