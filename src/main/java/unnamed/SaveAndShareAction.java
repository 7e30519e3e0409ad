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
 * A no-argument callback for the save and share screen, with the action picked by actionId. The
 * activity must be a SaveAndShareActivity.
 */
public final class SaveAndShareAction extends Lambda<Unit> implements Function0<Unit> {

	public final int actionId;
	public final Object activity;

	public SaveAndShareAction(int actionId, Object activity) {
		// The arity passed to Lambda is 0 to match Function0.
		super(0);
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final Unit invoke() {
		switch (actionId) {
			case 0:
				FirebaseAnalytics firebaseAnalytics1 = ((SaveAndShareActivity) activity).firebaseAnalytics;
				ParametersBuilder itemParams3 = new ParametersBuilder();
				itemParams3.param(FirebaseAnalytics.Param.ITEM_ID, "go_pro_from_saved_screen");
				firebaseAnalytics1.logEvent("go_pro_from_saved_screen", itemParams3.getBundle());
				((SaveAndShareActivity) activity).startActivity(new Intent((SaveAndShareActivity) activity, ShopActivity.class));
				ViewUtils.applyOpenTransition((SaveAndShareActivity) activity);

				return Unit.INSTANCE;
			case 1:
				((SaveAndShareActivity) activity).finish();

				return Unit.INSTANCE;
			case 2:
				Intent intent = new Intent((SaveAndShareActivity) activity, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
				// Together they drop the whole back stack, so Home becomes the only screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((SaveAndShareActivity) activity).startActivity(intent);

				return Unit.INSTANCE;
			case 3:
				Intent intent1 = new Intent(Intent.ACTION_SEND);
				intent1.setType("image/*");
				// imageUri is parsed as a string, so it must hold a full URI for the receiving app
				// to read the stream.
				intent1.putExtra(Intent.EXTRA_STREAM, Uri.parse(((SaveAndShareActivity) activity).imageUri));
				((SaveAndShareActivity) activity).startActivity(Intent.createChooser(intent1, "Share Image"));

				return Unit.INSTANCE;
			case 4:
				// Cases 4 to 8 differ only in the target package handed to shareToPackage.
				SaveAndShareActivity.shareToPackage((SaveAndShareActivity) activity, "com.facebook.katana");

				return Unit.INSTANCE;
			case 5:
				SaveAndShareActivity.shareToPackage((SaveAndShareActivity) activity, "com.instagram.android");

				return Unit.INSTANCE;
			case 6:
				SaveAndShareActivity.shareToPackage((SaveAndShareActivity) activity, "jp.naver.line.android");

				return Unit.INSTANCE;
			case 7:
				SaveAndShareActivity.shareToPackage((SaveAndShareActivity) activity, "com.google.android.gm");

				return Unit.INSTANCE;
			case 8:
				SaveAndShareActivity.shareToPackage((SaveAndShareActivity) activity, "com.twitter.android");

				return Unit.INSTANCE;

		}
		// Any actionId outside 0 to 8 throws a NullPointerException.
		throw null;
	}
}
