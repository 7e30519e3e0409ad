package com.galsanor.accessoriesphotoedit.editor.tool

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.applyToHistory
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.closeTool
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.EditorActivity

/**
 * The base of the editor's tools that back closes. It takes the current picture from the history,
 * shows it in iv_tool_image (when the layout has one), and wires iv_apply and iv_close: apply puts
 * result() into the history, close drops the tool's work.
 */
abstract class ToolFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    // The picture as the tool found it; the tools never draw on it.
    lateinit var source: Bitmap
    var imageView: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        source = FaceAnalysis.get(requireContext()).bitmap
        imageView = view.findViewById<ImageView?>(R.id.iv_tool_image)?.apply { setImageBitmap(source) }
        view.findViewById<View>(R.id.iv_apply).setOnSafeClickListener { apply() }
        view.findViewById<View>(R.id.iv_close).setOnSafeClickListener { close() }
    }

    /**
     * The tool's picture. By default it is the picture seen through the colour filter on show.
     */
    open fun result(): Bitmap {
        val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawBitmap(source, 0f, 0f, Paint().apply { colorFilter = imageView?.colorFilter })
        return bitmap
    }

    /**
     * Puts the result into the history and closes the tool.
     */
    fun apply() {
        applyToHistory(result())
        (requireActivity() as EditorActivity).editorPresenter.hasChanges = true
        close()
    }

    /**
     * Closes the tool; the picture in the history stays as it was.
     */
    fun close() = closeTool()
}

/**
 * A tool where the finger draws with paint, paint.strokeWidth being the line's width on screen,
 * onto picture, the mutable copy on show that becomes the result.
 */
abstract class DrawToolFragment(@LayoutRes layoutId: Int) : ToolFragment(layoutId) {

    lateinit var picture: Bitmap
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private var lastX = 0f
    private var lastY = 0f

    // The picture the drawing starts on.
    abstract fun startPicture(): Bitmap

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        picture = startPicture()
        val imageView = imageView!!
        imageView.setImageBitmap(picture)
        imageView.setOnTouchListener { _, event ->
            // The touch is mapped from the view onto the picture's pixels.
            val toPicture = Matrix()
            imageView.imageMatrix.invert(toPicture)
            val point = floatArrayOf(event.x - imageView.paddingLeft, event.y - imageView.paddingTop)
            toPicture.mapPoints(point)
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastX = point[0]
                lastY = point[1]
            }
            val linePaint = Paint(paint).apply { strokeWidth = toPicture.mapRadius(paint.strokeWidth) }
            Canvas(picture).drawLine(lastX, lastY, point[0], point[1], linePaint)
            lastX = point[0]
            lastY = point[1]
            imageView.invalidate()
            true
        }
    }

    override fun result(): Bitmap = picture
}
