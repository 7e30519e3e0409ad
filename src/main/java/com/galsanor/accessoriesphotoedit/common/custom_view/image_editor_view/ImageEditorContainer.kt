package com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.media.FaceDetector
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.common.edit.mode.EditMode
import app.common.model.AccessoryType
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a picture with items standing on it: hair, beard or accessories on every face given by
 * setFaces, or a body item in the middle. A drag moves the nearest item; in the ERASE, RESTORE and
 * RESHAPE modes it brushes the items away, brings them back or stretches them. Alpha and size apply
 * to all items; getResult merges them into the picture.
 */
class ImageEditorContainer(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /** One item: its art, the art as shown after erasing, its centre and width in picture pixels. */
    private class Item(val art: Bitmap, var cx: Float, var cy: Float, val width: Float) {
        val shown: Bitmap = art.copy(Bitmap.Config.ARGB_8888, true)
    }

    var mode = EditMode.NONE
    private var picture: Bitmap? = null
    // Picture pixels per pixel of the bitmap the faces were found on
    private var faceScale = 1f
    private var faces: List<FaceDetector.Face> = emptyList()
    private val items = ArrayList<Item>()
    private var itemScale = 1f
    private var stretchX = 1f
    private var stretchY = 1f
    private var itemsShown = true
    private val itemPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val erasePaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val restorePaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
    // The brush's radius in view pixels
    private val brushRadius = 14 * resources.displayMetrics.density
    private var touched: Item? = null
    private var lastX = 0f
    private var lastY = 0f

    init {
        setWillNotDraw(false)
    }

    /**
     * Shows [bitmap]; the faces set later were found on a bitmap [facesWidth] pixels wide.
     */
    fun setPicture(bitmap: Bitmap, facesWidth: Int = bitmap.width) {
        picture = bitmap
        faceScale = bitmap.width / facesWidth.toFloat()
        invalidate()
    }

    fun setFaces(faces: List<FaceDetector.Face>) {
        this.faces = faces
    }

    /**
     * Puts [bitmap] on the picture as an item of [type], in place of the items before: on every
     * face for a face item, else (or with no face) once in the middle.
     */
    fun setItem(bitmap: Bitmap, type: AccessoryType) {
        val picture = picture ?: return
        items.clear()
        if (!type.onFace || faces.isEmpty()) {
            val width = picture.width * if (type.onFace) 0.4f else type.width
            items.add(Item(bitmap, picture.width / 2f, picture.height / 2f, width))
        } else {
            val mid = PointF()
            for (face in faces) {
                face.getMidPoint(mid)
                val eyes = face.eyesDistance() * faceScale
                items.add(Item(bitmap, mid.x * faceScale, mid.y * faceScale + type.offset * eyes, type.width * eyes))
            }
        }
        invalidate()
    }

    fun clearItems() {
        items.clear()
        invalidate()
    }

    fun hasItems() = items.isNotEmpty()

    /** Compare: false hides the items, so the picture shows as it was. */
    fun showItems(shown: Boolean) {
        itemsShown = shown
        invalidate()
    }

    fun setItemAlpha(alpha: Int) {
        itemPaint.alpha = alpha
        invalidate()
    }

    fun setItemScale(scale: Float) {
        itemScale = scale
        invalidate()
    }

    /** The picture with the items merged into it, at the picture's size. */
    fun getResult(): Bitmap = picture!!.copy(Bitmap.Config.ARGB_8888, true).also { drawItems(Canvas(it)) }

    // Maps the item's art onto the picture
    private fun matrixOf(item: Item) = Matrix().apply {
        val scale = item.width / item.art.width * itemScale
        setTranslate(-item.art.width / 2f, -item.art.height / 2f)
        postScale(scale * stretchX, scale * stretchY)
        postTranslate(item.cx, item.cy)
    }

    private fun drawItems(canvas: Canvas) {
        for (item in items) {
            canvas.drawBitmap(item.shown, matrixOf(item), itemPaint)
        }
    }

    // How much the picture is scaled to fit the view
    private fun viewScale(picture: Bitmap) = min(width / picture.width.toFloat(), height / picture.height.toFloat())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val picture = picture ?: return
        val scale = viewScale(picture)
        canvas.save()
        canvas.translate((width - picture.width * scale) / 2, (height - picture.height * scale) / 2)
        canvas.scale(scale, scale)
        canvas.drawBitmap(picture, 0f, 0f, null)
        if (itemsShown) drawItems(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val picture = picture ?: return false
        val scale = viewScale(picture)
        // The touch in picture pixels
        val x = (event.x - (width - picture.width * scale) / 2) / scale
        val y = (event.y - (height - picture.height * scale) / 2) / scale
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touched = items.minByOrNull { hypot(it.cx - x, it.cy - y) }
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            touched?.let {
                when (mode) {
                    EditMode.NONE, EditMode.SIZE -> {
                        it.cx += x - lastX
                        it.cy += y - lastY
                    }
                    EditMode.RESHAPE -> {
                        stretchX = max(0.2f, stretchX + 2 * (x - lastX) / (it.width * itemScale))
                        stretchY = max(0.2f, stretchY + 2 * (y - lastY) / (it.width * itemScale))
                    }
                    else -> {}
                }
            }
        }
        if (mode == EditMode.ERASE || mode == EditMode.RESTORE) brush(x, y, brushRadius / scale)
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    /** Erases or restores a circle of radius [r] around x, y (picture pixels) on every item. */
    private fun brush(x: Float, y: Float, r: Float) {
        for (item in items) {
            val matrix = matrixOf(item)
            val canvas = Canvas(item.shown)
            canvas.concat(Matrix().also { matrix.invert(it) })
            if (mode == EditMode.ERASE) {
                canvas.drawCircle(x, y, r, erasePaint)
            } else {
                canvas.clipPath(Path().apply { addCircle(x, y, r, Path.Direction.CW) })
                canvas.drawBitmap(item.art, matrix, restorePaint)
            }
        }
    }
}
