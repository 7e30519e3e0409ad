/*
 * Opens the uCrop screen for the editor activity's current image. The source is tempCropPath when
 * it is not blank and photoPath otherwise. The crop result goes to a new temporary file in the
 * app's cache directory, and the output is capped at 2048 by 2048 pixels.
 */
package app.editor.support;

import android.net.Uri;

import com.galsanor.accessoriesphotoedit.editor.EditorActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UCropLauncher extends Lambda<Unit> implements Function0<Unit> {
    public final EditorActivity activity;

    public UCropLauncher(EditorActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        try {
            String path = StringsKt.isBlank(activity.tempCropPath) ?
                    activity.photoPath
                    : activity.tempCropPath;

            Uri sourceUri = Uri.fromFile(new File(path));

            // createTempFile needs a prefix of at least three characters, which "img" meets
            // exactly. The file name is "img", then random characters, then the current
            // milliseconds and ".png".
            Uri destinationUri = Uri.fromFile(
                    File.createTempFile("img", String.valueOf(System.currentTimeMillis())
                            + ".png", activity.getCacheDir())
            );

            final UCrop uCrop = UCrop.of(sourceUri, destinationUri);
            uCrop.withMaxResultSize(2048, 2048);
            // uCrop launches its own activity for a result from the editor activity, using uCrop's
            // request code.
            uCrop.start(activity);

            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Checked exceptions, such as the IOException from createTempFile, propagate
            // unwrapped, so invoke() needs no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from createTempFile) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler treats the catch block as ending the method.
        throw (T) throwable;
    }
}
