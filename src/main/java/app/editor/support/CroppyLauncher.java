/*
 * Starts the Croppy crop screen for the editor activity's current image. It turns the chosen file
 * path into a file URI and wraps it in an a_2 request, together with the activity's
 * galleryRequestCode, d_2.CACHE, an empty list and a c built from R.color.blue. It then launches
 * CroppyActivity for a result, with that request in the intent extras.
 */
package app.editor.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lyrebirdstudio.croppylib.main.CroppyActivity;
import com.galsanor.accessoriesphotoedit.R;
import com.galsanor.accessoriesphotoedit.editor.EditorActivity;

import d.b.a.f.a.a_2;
import d.b.a.f.c;
import d.b.a.f.d_2;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Opens the Croppy crop screen for the current photo. invoke() always returns Unit.INSTANCE.
 */
public final class CroppyLauncher extends Lambda<Unit> implements Function0<Unit> {

    public final EditorActivity activity;

    public CroppyLauncher(EditorActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        String path;
        // When tempCropPath is blank, the original photoPath is cropped. Otherwise the earlier
        // temporary crop result is cropped again.
        if (StringsKt.isBlank(activity.tempCropPath)) {
            path = activity.photoPath;
        } else {
            path = activity.tempCropPath;
        }
        Uri sourceUri = Uri.fromFile(new File(path));

        a_2 cropRequest = new a_2(
                sourceUri,
                activity.galleryRequestCode,
                d_2.CACHE,
                new ArrayList<>(),
                new c(R.color.blue)
        );

        Intent intent = new Intent(activity, CroppyActivity.class);
        Bundle bundle = new Bundle();
        // The a_2 request travels as a Parcelable extra under the KEY_CROP_REQUEST key.
        bundle.putParcelable("KEY_CROP_REQUEST", cropRequest);
        intent.putExtras(bundle);
        // setFlags replaces any earlier flags, leaving only FLAG_ACTIVITY_NO_ANIMATION so the crop
        // screen opens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code is read back from the request through d() instead of a constant.
        activity.startActivityForResult(intent, cropRequest.d());
        return Unit.INSTANCE;
    }
}
