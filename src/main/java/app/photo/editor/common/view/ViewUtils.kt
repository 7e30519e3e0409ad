/*
 * Static helpers, callable from Java, for showing or hiding a view, fading between activities and
 * scaling bitmaps. fitBitmap works out a size that keeps the aspect ratio and hands it to
 * scaleBitmap.
 */
package app.photo.editor.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.galsanor.accessoriesphotoedit.common.extension.hide
import com.galsanor.accessoriesphotoedit.common.extension.show
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ViewUtils {

    @JvmStatic
    fun show(view: View) = view.show()

    @JvmStatic
    fun hide(view: View) = view.hide()

    @JvmStatic
    fun applyOpenTransition(activity: Activity) =
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size inside maxWidth x maxHeight.
     */
    @JvmStatic
    fun fitBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        // The smaller ratio fits the tighter side: 400x200 into 100x100 gives min(0.25, 0.5) =
        // 0.25, so the result is 100x50.
        val ratio = min(maxWidth / bitmap.width.toFloat(), maxHeight / bitmap.height.toFloat())
        // Each side is kept at least 1 pixel, so a very small ratio still gives a valid size.
        return scaleBitmap(
            bitmap,
            max(1, (bitmap.width * ratio).roundToInt()),
            max(1, (bitmap.height * ratio).roundToInt())
        )
    }
}
