package com.galsanor.accessoriesphotoedit.editor.focus

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import app.photo.editor.common.view.ViewUtils
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.dpToPx
import com.galsanor.accessoriesphotoedit.editor.tool.DrawToolFragment
import kotlin.math.max

/**
 * The focus tool: the picture is shown blurred, and the finger brings the sharp picture back
 * where it passes.
 */
class EraserFragment : DrawToolFragment(R.layout.fragment_eraser) {

    /**
     * The blur: the picture halved four times and doubled back up, each step smoothly scaled.
     */
    override fun startPicture(): Bitmap {
        var bitmap = source
        repeat(4) { bitmap = ViewUtils.scaleBitmap(bitmap, max(1, bitmap.width / 2), max(1, bitmap.height / 2)) }
        repeat(3) { bitmap = ViewUtils.scaleBitmap(bitmap, bitmap.width * 2, bitmap.height * 2) }
        return ViewUtils.scaleBitmap(bitmap, source.width, source.height).copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The paint draws the sharp picture, pixel for pixel, under the finger's line.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.strokeWidth = dpToPx(30, requireContext()).toFloat()
    }
}
