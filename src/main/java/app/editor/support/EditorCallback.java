/*
 * Declares the callbacks for an editor step: a reset, a finished bitmap, loading state changes and
 * completion.
 */
package app.editor.support;

import android.graphics.Bitmap;

public interface EditorCallback {

    void onReset();

    void onBitmapReady(Bitmap bitmap);

    void setLoading(boolean isLoading);

    void onDone();
}
