/*
 * Stacks two children in one frame: the photo, stretched to fill it, and a watermark at the bottom
 * end corner. The watermark draws above the photo because it is added second. Both setBitmap and
 * setPreview only swap the photo; the watermark is left as it is.
 */
package com.galsanor.accessoriesphotoedit.common.custom_view.original_image_view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.galsanor.accessoriesphotoedit.R

/**
 * The editor's picture, with the overlay that users without premium see over it.
 */
class OriginalImageView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /**
     * Exposes the watermark view so callers outside this class can reach it.
     */
    class OverlayHolder(val view: View)

    private val imageView = ImageView(context)
    val overlayHolder = OverlayHolder(ImageView(context).apply {
        setImageResource(R.drawable.ic_watermark_white)
    })

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            overlayHolder.view,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END)
        )
    }

    fun setBitmap(bitmap: Bitmap) = setPreview(bitmap)

    fun setPreview(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }
}
