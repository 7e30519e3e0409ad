/*
 * Lets the user mark a band of a photo between two guide lines, top and bottom or left and right
 * per heightenOrientation, and stretch just that band. On first layout the photo is fitted to the
 * view and cut into three pieces, before, between and after the lines, plus matching pieces from a
 * copy scaled by scaleRatio. When its flags are set, onDraw paints the pieces into a view-sized
 * and a full-resolution frame, growing the middle piece by the seam and pushing the outer pieces
 * apart by half of it each. Dragging moves lines or the band; releasing recuts the pieces from the
 * painted frame.
 */
package com.galsanor.accessoriesphotoedit.editor.body_heighten

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import app.editor.support.model.heighten.HeightenOrientation
import app.photo.editor.common.view.ViewUtils
import com.galsanor.accessoriesphotoedit.R
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Handles are child ImageViews placed by margins, while the lines, the frame and the highlight are
 * painted by the view itself. A first layout with nonzero size must happen before orientation
 * changes, touch release or getBitmapResult, because those read bitmaps, canvases and handle
 * layout params that onLayout creates.
 */
class HeightenBitmapView constructor(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    /**
     * Drag mode flags: ACTION_DOWN sets at most one of them and ACTION_UP clears all five, so a
     * gesture drags exactly one handle, the whole band, or nothing.
     */
    var isTopHandleDragging = false
    var isBottomHandleDragging = false
    var isLeftHandleDragging = false
    var isRightHandleDragging = false
    var isWholeAreaDragging = false

    /**
     * Side of each square handle view in pixels, 30dp; at density 3 this is 90.
     */
    val handleSize = (30 * context.resources.displayMetrics.density).roundToInt()
    /**
     * Margin kept free on every side when the photo is fitted in onLayout, so the fitted photo is
     * at most width minus 100dp by height minus 100dp.
     */
    private val bitmapPadding = (50 * context.resources.displayMetrics.density).roundToInt()
    /**
     * Alpha out of 255 given to the highlight fill while a drag is running.
     */
    private val handleAlpha = 120

    /**
     * Extra margin around each handle's laid-out bounds that still counts as a hit on that handle.
     */
    private val touchSlop = (6 * context.resources.displayMetrics.density).roundToInt()
    /**
     * Smallest gap allowed between the two lines, so both handles and their slop stay touchable: 2
     * * 18 + 90 = 126 pixels at density 3.
     */
    private val minimumSpan = (2 * touchSlop + handleSize)

    /**
     * Full-size copy of the incoming photo, made in onLayout before fitting and then rescaled to
     * exactly the fitted size times scaleRatio, so any fitted-pixel coordinate maps onto it by
     * multiplying by scaleRatio.
     */
    private lateinit var originalBitmapFullResolution: Bitmap

    /**
     * Switching orientation restarts the selection: the seek bar goes back to its midpoint, the
     * seam bookkeeping is zeroed, and the two lines for the new axis are placed around the view
     * centre. It needs setSeekBar and the first layout to have happened, because seekBar is
     * lateinit and the handle layout params and bitmaps are created in onLayout.
     */
    var heightenOrientation : HeightenOrientation = HeightenOrientation.VERTICAL
        set(value) {
            field = value
            seekBar.progress = (seekBar.max / 2)
            lastVerticalSeam = 0
            lastHorizontalSeam = 0
            // Brings the clamps up to date before original minus clamp plus stretch is used below
            // as the picture's extent, which keeps that extent within the view.
            clampOffsets()
            if(heightenOrientation == HeightenOrientation.VERTICAL){
                // Lines sit at the centre plus or minus a sixth of the current extent, so the band
                // covers the middle third; a 900-pixel extent in an 1800-pixel view gives 750 and
                // 1050.
                topLineY = (height/2 - (originalBitmap.height - verticalClamp + verticalStretch)/6)
                bottomLineY = (height/2 + (originalBitmap.height - verticalClamp + verticalStretch)/6)
                startTopLineY = topLineY
                startBottomLineY = bottomLineY
                // The paths are rebuilt before the handles are laid out because they compute
                // topHandleLeft and bottomHandleLeft, which the layout calls read.
                updateTopLinePath()
                updateBottomLinePath()
                updateHandleVisibility()
                layoutTopHandle()
                layoutBottomHandle()
                // The band rectangle spans the picture's full current width, centred in the view,
                // between the two new lines.
                verticalRect.left = ((width - (originalBitmap.width - horizontalClamp + horizontalStretch))/2)
                verticalRect.top = topLineY
                verticalRect.right = (((originalBitmap.width - horizontalClamp + horizontalStretch) + width)/2)
                verticalRect.bottom = bottomLineY
                // Recuts the three pieces around the new line positions so the next paint uses
                // them.
                updateVerticalBitmaps()
            } else {
                // Same placement on the x axis: the view centre plus or minus a sixth of the
                // picture's current width.
                leftLineX = (width/2 - (originalBitmap.width - horizontalClamp + horizontalStretch)/6)
                rightLineX = (width/2 + (originalBitmap.width - horizontalClamp + horizontalStretch)/6)
                startLeftLineX = leftLineX
                startRightLineX = rightLineX
                updateLeftLinePath()
                updateRightLinePath()
                updateHandleVisibility()
                layoutLeftHandle()
                layoutRightHandle()
                horizontalRect.left = leftLineX
                horizontalRect.top = ((height - (originalBitmap.height - verticalClamp + verticalStretch))/2)
                horizontalRect.right = rightLineX
                horizontalRect.bottom = (((originalBitmap.height - verticalClamp + verticalStretch) + height)/2)
                updateHorizontalBitmaps()
            }
            invalidate()
        }
    /**
     * Total growth of the picture in view pixels along each axis, built up in onDraw from changes
     * in the seam value while needsOffsetUpdate is set.
     */
    private var verticalStretch = 0
    private var horizontalStretch = 0

    /**
     * Extra length in view pixels given to the middle piece in the current paint; onDraw applies
     * seam/2 on each side with integer division, so a seam of 7 grows the piece by 6.
     */
    var verticalSeam = 0
    var horizontalSeam = 0

    /**
     * Seam value already added into the stretch; onDraw adds only seam minus this value, so
     * repainting with an unchanged seam adds no growth.
     */
    private var lastVerticalSeam = 0
    private var lastHorizontalSeam = 0

    /**
     * Amount by which photo size plus stretch exceeds the view along each axis, as set by
     * clampOffsets; the path, rectangle and touch code use original minus clamp plus stretch as
     * the visible extent.
     */
    private var verticalClamp = 0
    private var horizontalClamp = 0

    /**
     * Photo to edit; on the first layout it is replaced by a copy fitted inside the view minus
     * bitmapPadding, and from then on all view-pixel geometry refers to that fitted copy.
     */
    var originalBitmap: Bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.RGB_565)

    /**
     * View-sized frame that onDraw paints the pieces into and then shows; after a gesture it is
     * also the source for cutting new pieces, so the stretch on screen carries over into them.
     */
    private lateinit var fullBitmapAfterStretching: Bitmap
    /**
     * Canvas over that frame; it stays null until onLayout, and onDraw returns early when asked to
     * paint while it is null.
     */
    private var canvasFullBitmapAfterStretching : Canvas? = null

    /**
     * Frame of the view size multiplied by scaleRatio, painted in step with the view-sized one;
     * getBitmapResult crops its result from it.
     */
    private lateinit var fullBitmapAfterStretchingFullResolution: Bitmap
    private lateinit var canvasFullResolution: Canvas
    private lateinit var resultBitmapFullResolution: Bitmap

    /**
     * Vertical pieces: first above the top line, second between the lines, third below the bottom
     * line. First and third are null when their line sits on the picture's edge and leaves them no
     * rows.
     */
    private var firstPieceVerticalBitmap: Bitmap? = null
    private lateinit var secondPieceVerticalBitmap: Bitmap
    private var thirdPieceVerticalBitmap: Bitmap? = null

    /**
     * Horizontal pieces: left of leftLineX, between the lines, right of rightLineX, with the same
     * null rule for the two outer ones.
     */
    private var firstPieceHorizontalBitmap: Bitmap? = null
    private lateinit var secondPieceHorizontalBitmap: Bitmap
    private var thirdPieceHorizontalBitmap: Bitmap? = null

    /**
     * Full-resolution pieces cut at the same places times scaleRatio; onDraw draws an outer one
     * only when its view-sized twin is also non-null, because it takes its position from that
     * twin's size.
     */
    private var firstPieceVerticalBitmapFullResolution: Bitmap? = null
    private lateinit var secondPieceVerticalBitmapFullResolution: Bitmap
    private var thirdPieceVerticalBitmapFullResolution: Bitmap? = null

    private var firstPieceHorizontalBitmapFullResolution: Bitmap? = null
    private lateinit var secondPieceHorizontalBitmapFullResolution: Bitmap
    private var thirdPieceHorizontalBitmapFullResolution: Bitmap? = null

    /**
     * Set by the first layout with nonzero size so the setup in onLayout runs once; later size
     * changes do not rebuild the bitmaps.
     */
    private var initialized = false
    /**
     * Line positions in view pixels: y of the top and bottom lines, x of the left and right lines.
     */
    private var topLineY = 0
    private var bottomLineY = 0
    private var leftLineX = 0
    private var rightLineX = 0

    private var startTopLineY = 0
    private var startBottomLineY = 0
    private var startLeftLineX = 0
    private var startRightLineX = 0

    /**
     * Handle offsets along their lines, computed by the path update methods so each handle sits
     * flush against the far end of its line.
     */
    private var topHandleLeft = 0
    private var bottomHandleLeft = 0
    private var leftHandleTop = 0
    private var rightHandleTop = 0

    /**
     * Last touch position; updated after every move so each ACTION_MOVE applies only the change
     * since the previous event.
     */
    private var touchStartY = 0
    private var touchStartX = 0

    /**
     * Reused matrix mapping the middle piece onto its stretched rectangle; setPolyToPoly replaces
     * its contents on every paint, so nothing carries over between paints.
     */
    private var pieceMatrix = Matrix()
    private var topLinePath = Path()
    private var bottomLinePath = Path()
    private var leftLinePath = Path()
    private var rightLinePath = Path()

    /**
     * Handle views added as children in onLayout; the left and right handles use the same image
     * turned 90 degrees.
     */
    private var topHandle = ImageView(context)
    private var bottomHandle = ImageView(context)
    private var leftHandle = ImageView(context)
    private var rightHandle = ImageView(context)

    /**
     * Upper bound in pixels on the full-resolution frame width, enforced through limitScaleRatio.
     */
    private val maxResolution = 2160

    /**
     * Paint requests: onDraw repaints the view-sized or full-resolution frame only when the
     * matching flag is true, and after showing the frame it clears all three, so a later
     * invalidate only repaints the pieces if a flag was set again. needsOffsetUpdate makes that
     * paint fold the seam change into the stretch.
     */
    var needsDraw = true
    var needsDrawFullResolution = true
    var needsOffsetUpdate = false

    /**
     * Turned off when the full-size copy runs out of memory; the full-resolution copy is then
     * taken from the fitted photo and scaleRatio is 1.
     */
    private var fullResolutionEnabled = true

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * strokePaint draws the guide lines, fillPaint the band highlight, which stays transparent
     * except while a drag is running.
     */
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Rectangles covering the band across the whole picture between the lines; each is both the
     * hit area for dragging the band and the highlight drawn over it, and drags keep it equal to
     * the line positions.
     */
    private var verticalRect = Rect()
    private var horizontalRect = Rect()

    /**
     * View size recorded at the first layout; drags use it as the outer bound for the bottom and
     * right lines.
     */
    private var lastHeight = 0
    private var lastWidth = 0

    /**
     * Integer factor between the full-resolution frame and the view: a full-resolution pixel
     * position is the view pixel position times scaleRatio.
     */
    private var scaleRatio = 1
    /**
     * Reading this property does work: its getter lowers scaleRatio by one and reads itself again
     * until width times scaleRatio is at most maxResolution. For a 1080-pixel-wide view and ratio
     * 3, 3240 falls to 2160 at ratio 2 and stops; a 2400-wide view runs it down to 0, which
     * onLayout turns back into 1.
     */
    private val limitScaleRatio: Unit
        get() {
            if ((width * scaleRatio) > maxResolution) {
                scaleRatio--
                limitScaleRatio
            }
        }
    /**
     * Separate matrix for the full-resolution pass, built the same way with the seam and offsets
     * scaled.
     */
    private var pieceMatrixFullResolution = Matrix()

    /**
     * Cuts the picture into the three horizontal pieces at leftLineX and rightLineX, at view and
     * full resolution. Once pieces exist it cuts from the painted frames, so the current stretch
     * is kept; the first time it cuts from the fitted original and its scaled copy.
     */
    fun updateHorizontalBitmaps(){
        // Pieces exist only after a first call, so this branch works on the frame onDraw has
        // already painted.
        if(::secondPieceHorizontalBitmap.isInitialized){
            // Size of the picture as painted, capped at the view. Example: view 1080 wide, photo
            // 900 plus stretch 120 gives width 1020 starting at x 30, the same centring onDraw
            // uses.
            val newHeight = if((originalBitmap.height + verticalStretch) > height){
                height
            } else originalBitmap.height + verticalStretch
            val newWidth = if((originalBitmap.width + horizontalStretch) > width){
                width
            } else originalBitmap.width + horizontalStretch
            clampOffsets()
            val newStartX = (width - newWidth)/2
            val newStartY = (height - newHeight)/2

            // Crops the painted picture out of the frame so the piece offsets below are relative
            // to its left edge.
            val recycledFullBitmapAfterStretching = Bitmap
                .createBitmap(fullBitmapAfterStretching,newStartX,newStartY,newWidth,newHeight)
            // The same crop with every value times scaleRatio on the full-resolution frame.
            val recycledFullBitmapAfterStretchingFullResolution = Bitmap
                .createBitmap(fullBitmapAfterStretchingFullResolution,newStartX * scaleRatio,newStartY * scaleRatio,newWidth * scaleRatio,newHeight * scaleRatio)

            val leftStartX = newStartX
            val rightEndX = (width + newWidth)/2

            // Lines outside the painted picture are pulled to its edges so the piece widths below
            // never go negative.
            if((leftLineX - leftStartX)<0){
                leftLineX = leftStartX // keep the line inside the current bitmap bounds
            }
            if((rightLineX - rightEndX)>0){
                rightLineX = rightEndX
            }

            // The first piece exists only when the left line is inside the picture; on the edge
            // its width would be zero, which createBitmap does not accept.
            if((leftLineX - leftStartX) > 0){
                firstPieceHorizontalBitmap = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretching,0,0,leftLineX - leftStartX,recycledFullBitmapAfterStretching.height)
                firstPieceHorizontalBitmapFullResolution = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretchingFullResolution,0,0,(leftLineX - leftStartX) * scaleRatio,recycledFullBitmapAfterStretchingFullResolution.height)
            } else {
                firstPieceHorizontalBitmap = null
                firstPieceHorizontalBitmapFullResolution = null
            }
            // Middle piece: the columns from the left line to the right line over the full height.
            secondPieceHorizontalBitmap = Bitmap
                .createBitmap(recycledFullBitmapAfterStretching,leftLineX - leftStartX,0,rightLineX - leftLineX,recycledFullBitmapAfterStretching.height)
            secondPieceHorizontalBitmapFullResolution = Bitmap
                .createBitmap(recycledFullBitmapAfterStretchingFullResolution,(leftLineX - leftStartX) * scaleRatio,0,(rightLineX - leftLineX) * scaleRatio,recycledFullBitmapAfterStretchingFullResolution.height)
            // Third piece from the right line to the picture's right edge, null when the line lies
            // on that edge.
            if((rightEndX - rightLineX)> 0){
                thirdPieceHorizontalBitmap = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretching,rightLineX - leftStartX,0,rightEndX - rightLineX,recycledFullBitmapAfterStretching.height)
                thirdPieceHorizontalBitmapFullResolution = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretchingFullResolution,(rightLineX - leftStartX) * scaleRatio,0,(rightEndX - rightLineX) * scaleRatio,recycledFullBitmapAfterStretchingFullResolution.height)
            } else {
                thirdPieceHorizontalBitmap = null
                thirdPieceHorizontalBitmapFullResolution = null
            }
        } else {
            // First cut, assuming the fitted original is centred in the view; the full-resolution
            // copy is cut at the same offsets times scaleRatio, so an offset of 150 at ratio 2
            // becomes 300.
            val leftStartX = (width - originalBitmap.width)/2
            val rightEndX = (originalBitmap.width + width)/2
            if((leftLineX - leftStartX) > 0){
                firstPieceHorizontalBitmap = Bitmap
                    .createBitmap(originalBitmap,0,0,leftLineX - leftStartX,originalBitmap.height)
                firstPieceHorizontalBitmapFullResolution = Bitmap
                    .createBitmap(originalBitmapFullResolution,0,0,(leftLineX - leftStartX) * scaleRatio,originalBitmapFullResolution.height)
            } else {
                firstPieceHorizontalBitmap = null
                firstPieceHorizontalBitmapFullResolution = null
            }
            secondPieceHorizontalBitmap = Bitmap
                .createBitmap(originalBitmap,leftLineX - leftStartX,0,rightLineX - leftLineX,originalBitmap.height)
            secondPieceHorizontalBitmapFullResolution = Bitmap
                .createBitmap(originalBitmapFullResolution,(leftLineX - leftStartX) * scaleRatio,0,(rightLineX - leftLineX) * scaleRatio,originalBitmapFullResolution.height)
            if((rightEndX - rightLineX)> 0){
                thirdPieceHorizontalBitmap = Bitmap
                    .createBitmap(originalBitmap,rightLineX - leftStartX,0,rightEndX - rightLineX,originalBitmap.height)
                thirdPieceHorizontalBitmapFullResolution = Bitmap
                    .createBitmap(originalBitmapFullResolution,(rightLineX - leftStartX) * scaleRatio,0,(rightEndX - rightLineX) * scaleRatio,originalBitmapFullResolution.height)
            } else {
                thirdPieceHorizontalBitmap = null
                thirdPieceHorizontalBitmapFullResolution = null
            }
        }
    }

    /**
     * Vertical twin of updateHorizontalBitmaps: cuts at topLineY and bottomLineY into pieces
     * above, between and below, from the painted frames once pieces exist or from the original and
     * its scaled copy the first time.
     */
    fun updateVerticalBitmaps() {
        if(::secondPieceVerticalBitmap.isInitialized)  {

            // Painted height capped at the view. Example: fitted height 1000, stretch 120, view
            // 1800 gives 1120 rows from y 340 to 1460.
            val newHeight = if((originalBitmap.height + verticalStretch) > height){
                height
            } else originalBitmap.height + verticalStretch
            val newWidth = if((originalBitmap.width + horizontalStretch) > width){
                width
            } else originalBitmap.width + horizontalStretch
            clampOffsets()
            val newStartX = (width - newWidth)/2
            val newStartY = (height - newHeight)/2

            val recycledFullBitmapAfterStretching = Bitmap
                .createBitmap(fullBitmapAfterStretching,newStartX,newStartY,newWidth,newHeight)
            val recycledFullBitmapAfterStretchingFullResolution = Bitmap
                .createBitmap(fullBitmapAfterStretchingFullResolution,newStartX * scaleRatio,newStartY * scaleRatio,newWidth * scaleRatio,newHeight * scaleRatio)

            val topStartY = newStartY
            val bottomEndY = (height + newHeight)/2

            // With that example a top line at 300 moves to 340, leaving the first piece no rows,
            // so it becomes null below.
            if((topLineY - topStartY)<0){
                topLineY = topStartY // keep the line inside the current bitmap bounds
            }
            if((bottomLineY - bottomEndY)>0){
                bottomLineY = bottomEndY
            }

            // Rows above the top line; the full-resolution piece takes the same count times
            // scaleRatio, so 250 rows at ratio 2 become 500.
            if((topLineY - topStartY) > 0){
                firstPieceVerticalBitmap = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretching,0,0,recycledFullBitmapAfterStretching.width,topLineY - topStartY)
                firstPieceVerticalBitmapFullResolution = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretchingFullResolution,0,0,recycledFullBitmapAfterStretchingFullResolution.width,(topLineY - topStartY) * scaleRatio)
            } else {
                firstPieceVerticalBitmap = null
                firstPieceVerticalBitmapFullResolution = null
            }
            // Middle piece: the rows between the lines across the full painted width.
            secondPieceVerticalBitmap = Bitmap
                .createBitmap(recycledFullBitmapAfterStretching,0,topLineY - topStartY,recycledFullBitmapAfterStretching.width,bottomLineY - topLineY)
            secondPieceVerticalBitmapFullResolution = Bitmap
                .createBitmap(recycledFullBitmapAfterStretchingFullResolution,0,(topLineY - topStartY) * scaleRatio,recycledFullBitmapAfterStretchingFullResolution.width,(bottomLineY - topLineY) * scaleRatio)
            // Third piece from the bottom line to the painted bottom edge, null when the line lies
            // on that edge.
            if((bottomEndY - bottomLineY)> 0){
                thirdPieceVerticalBitmap = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretching,0,bottomLineY - topStartY,recycledFullBitmapAfterStretching.width,bottomEndY-bottomLineY)
                thirdPieceVerticalBitmapFullResolution = Bitmap
                    .createBitmap(recycledFullBitmapAfterStretchingFullResolution,0,(bottomLineY - topStartY) * scaleRatio,recycledFullBitmapAfterStretchingFullResolution.width,(bottomEndY-bottomLineY) * scaleRatio)
            } else {
                thirdPieceVerticalBitmap = null
                thirdPieceVerticalBitmapFullResolution = null
            }
        } else {
            // First cut from the fitted original centred in the view; no line clamping happens
            // here, and when called from onLayout the lines already lie inside the photo.
            val topStartY = (height - originalBitmap.height)/2
            val bottomEndY = (originalBitmap.height + height)/2
            if((topLineY - topStartY) > 0){
                firstPieceVerticalBitmap = Bitmap
                    .createBitmap(originalBitmap,0,0,originalBitmap.width,topLineY - topStartY)
                firstPieceVerticalBitmapFullResolution = Bitmap
                    .createBitmap(originalBitmapFullResolution,0,0,originalBitmapFullResolution.width,(topLineY - topStartY) * scaleRatio)
            } else {
                firstPieceVerticalBitmap = null
                firstPieceVerticalBitmapFullResolution = null
            }
            secondPieceVerticalBitmap = Bitmap
                .createBitmap(originalBitmap,0,topLineY - topStartY,originalBitmap.width,bottomLineY - topLineY)
            secondPieceVerticalBitmapFullResolution = Bitmap
                .createBitmap(originalBitmapFullResolution,0,(topLineY - topStartY) * scaleRatio,originalBitmapFullResolution.width,(bottomLineY - topLineY) * scaleRatio)
            if((bottomEndY-bottomLineY)> 0){
                thirdPieceVerticalBitmap = Bitmap
                    .createBitmap(originalBitmap,0,bottomLineY - topStartY,originalBitmap.width,bottomEndY-bottomLineY)
                thirdPieceVerticalBitmapFullResolution = Bitmap
                    .createBitmap(originalBitmapFullResolution,0,(bottomLineY - topStartY) * scaleRatio,originalBitmapFullResolution.width,(bottomEndY-bottomLineY) * scaleRatio)
            } else {
                thirdPieceVerticalBitmap = null
                thirdPieceVerticalBitmapFullResolution = null
            }
        }
    }


    init {
        // A FrameLayout otherwise skips onDraw, which does all the painting of this view.
        setWillNotDraw(false)
        var strokeWidth = 1f
        // Line width of 1dp in pixels.
        strokeWidth *= context.resources.displayMetrics.density
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = -0x1 //этой палитрой мы тупо рисуем белые линии
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeJoin = Paint.Join.ROUND
        fillPaint.color = 0 // transparent until dragging starts
        fillPaint.style = Paint.Style.FILL
        // The view has not been measured yet, so these are 0 here; onLayout records the real size.
        lastHeight = height
        lastWidth = width
    }

    /**
     * Tests the top handle's laid-out bounds grown by touchSlop on every side; always false in
     * horizontal mode, where that handle is hidden.
     */
    fun isOnTopHandle(e: MotionEvent): Boolean { // checks if is on top handle
        if(heightenOrientation == HeightenOrientation.HORIZONTAL){
            return false
        }
        return Rect(
            topHandle.left - touchSlop,
            topHandle.top - touchSlop,
            topHandle.right + touchSlop,
            topHandle.bottom + touchSlop
        ).contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Same slop-grown test for the bottom handle, and likewise only in vertical mode.
     */
    fun isOnBottomHandle(e: MotionEvent): Boolean { // checks if is on bottom handle
        if(heightenOrientation == HeightenOrientation.HORIZONTAL){
            return false
        }
        return Rect(
            bottomHandle.left - touchSlop,
            bottomHandle.top - touchSlop,
            bottomHandle.right + touchSlop,
            bottomHandle.bottom + touchSlop
        ).contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Slop-grown test for the left handle, only in horizontal mode.
     */
    fun isOnLeftHandle(e: MotionEvent): Boolean { // checks if is on left handle
        if(heightenOrientation == HeightenOrientation.VERTICAL){
            return false
        }
        return Rect(
            leftHandle.left - touchSlop,
            leftHandle.top - touchSlop,
            leftHandle.right + touchSlop,
            leftHandle.bottom + touchSlop
        ).contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Slop-grown test for the right handle, only in horizontal mode.
     */
    fun isOnRightHandle(e: MotionEvent): Boolean { // checks if is on right handle
        if(heightenOrientation == HeightenOrientation.VERTICAL){
            return false
        }
        return Rect(
            rightHandle.left - touchSlop,
            rightHandle.top - touchSlop,
            rightHandle.right + touchSlop,
            rightHandle.bottom + touchSlop
        ).contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Hit test for dragging the whole band; as with Rect.contains, points on the right and bottom
     * edges do not count.
     */
    fun isInsideVerticalArea(e: MotionEvent): Boolean { // checks if is inside the area between top and bottom handle
        if(heightenOrientation == HeightenOrientation.HORIZONTAL){
            return false
        }
        return verticalRect.contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Band hit test for horizontal mode against horizontalRect.
     */
    fun isInsideHorizontalArea(e: MotionEvent): Boolean { // checks if is inside the area between left and right handle
        if(heightenOrientation == HeightenOrientation.VERTICAL){
            return false
        }
        return horizontalRect.contains(e.x.toInt(), e.y.toInt())
    }

    /**
     * Crops the full-resolution frame to the picture's current extent, original minus clamp plus
     * stretch, capped at the view and centred. Example: view 1080 by 1800, extent 900 by 1200,
     * scaleRatio 2 gives a crop from 180, 600 of size 1800 by 2400. It holds whatever onDraw last
     * painted into that frame.
     */
    fun getBitmapResult() : Bitmap { // function for getting a result bitmap
        val currentHeight = if(((this.originalBitmap.height.toInt() - verticalClamp + verticalStretch)) > height){
            height
        } else {(this.originalBitmap.height - verticalClamp + verticalStretch)}

        val currentWidth = if(((this.originalBitmap.width - horizontalClamp + horizontalStretch)) > width){
            width
        } else {(this.originalBitmap.width - horizontalClamp + horizontalStretch)}
        // The margin is halved before scaling, so an odd margin loses its half pixel before the
        // multiply.
        resultBitmapFullResolution = Bitmap
            .createBitmap(fullBitmapAfterStretchingFullResolution, (width - currentWidth)/2 * scaleRatio,(height - currentHeight)/2 * scaleRatio,currentWidth * scaleRatio,currentHeight * scaleRatio)
        Timber.d("getBitmapResult: w: ${resultBitmapFullResolution.width}")
        Timber.d("getBitmapResult: h: ${resultBitmapFullResolution.height}")
        return resultBitmapFullResolution
    }

    /**
     * Rebuilds the top line across the picture's current extent and stores where the top handle
     * goes. endX holds the line length, not an end position: view width 1080 and extent 900 give a
     * line from 90 to 990 and, with 90-pixel handles, topHandleLeft 900.
     */
    fun updateTopLinePath(){
        topLinePath.reset()
        val startX = (width- (this.originalBitmap.width - horizontalClamp + horizontalStretch))/2
        val endX = if(((this.originalBitmap.width.toFloat() - horizontalClamp + horizontalStretch)) > width){
            width.toFloat()
        } else {(this.originalBitmap.width.toFloat() - horizontalClamp + horizontalStretch)}
        topLinePath.moveTo(startX.toFloat(), topLineY.toFloat())
        topLinePath.lineTo(startX.toFloat() + endX, topLineY.toFloat())
        topHandleLeft = (startX.toFloat() + endX - handleSize).toInt()
    }

    /**
     * Raises a clamp whenever original plus stretch minus clamp exceeds the view, setting it to
     * original plus stretch minus the view size, so the extent becomes exactly the view size.
     * Example: height 1000, stretch 300, view 1200 gives clamp 100 and extent 1200. A clamp is
     * never lowered here.
     */
    fun clampOffsets(){
        if(((originalBitmap.height - verticalClamp + verticalStretch) > height)){
            verticalClamp = (originalBitmap.height - verticalClamp + verticalStretch - height + verticalClamp)
        }

        if(((this.originalBitmap.width - horizontalClamp + horizontalStretch) > width)){
            horizontalClamp = (originalBitmap.width - horizontalClamp + horizontalStretch - width + horizontalClamp)
        }
    }

    /**
     * Same as the top line but at bottomLineY; bottomHandleLeft puts the bottom handle flush
     * against the line's right end.
     */
    fun updateBottomLinePath(){
        bottomLinePath.reset()
        val startX = (width- (this.originalBitmap.width - horizontalClamp + horizontalStretch))/2
        val endX = if(((this.originalBitmap.width.toFloat() - horizontalClamp + horizontalStretch)) > width){
            width.toFloat()
        } else {(this.originalBitmap.width.toFloat() - horizontalClamp + horizontalStretch)}
        bottomLinePath.moveTo(startX.toFloat(), bottomLineY.toFloat())
        bottomLinePath.lineTo(startX.toFloat() + endX, bottomLineY.toFloat())
        bottomHandleLeft = (startX.toFloat() + endX - handleSize).toInt()
    }

    /**
     * Vertical line at leftLineX over the picture's current height; endY is again a length, and
     * leftHandleTop puts the handle flush with the line's bottom end.
     */
    fun updateLeftLinePath(){
        leftLinePath.reset()
        val startY = (height - (originalBitmap.height - verticalClamp + verticalStretch))/2
        val endY = if(((originalBitmap.height.toFloat() - verticalClamp + verticalStretch)) > height){
            height.toFloat()
        } else (originalBitmap.height.toFloat() - verticalClamp + verticalStretch)
        leftLinePath.moveTo(leftLineX.toFloat(), startY.toFloat())
        leftLinePath.lineTo(leftLineX.toFloat(), startY.toFloat() + endY)
        leftHandleTop = (startY.toFloat() + endY - handleSize).toInt()
    }

    /**
     * Same as the left line but at rightLineX, setting rightHandleTop.
     */
    fun updateRightLinePath(){
        rightLinePath.reset()
        val startY = (height - (originalBitmap.height - verticalClamp + verticalStretch))/2
        val endY = if(((originalBitmap.height.toFloat() - verticalClamp + verticalStretch)) > height){
            height.toFloat()
        } else (originalBitmap.height.toFloat() - verticalClamp + verticalStretch)
        rightLinePath.moveTo(rightLineX.toFloat(), startY.toFloat())
        rightLinePath.lineTo(rightLineX.toFloat(), startY.toFloat() + endY)
        rightHandleTop = (startY.toFloat() + endY - handleSize).toInt()
    }

    /**
     * Centres the top handle on its line and takes topHandleLeft as last computed by
     * updateTopLinePath; assigning the params back requests a new layout. The cast needs the
     * handle to have been added in onLayout.
     */
    fun layoutTopHandle(){
        val params = topHandle.layoutParams as LayoutParams
        params.topMargin = (topLineY - handleSize/2)
        params.leftMargin = topHandleLeft
        topHandle.layoutParams = params
    }

    /**
     * Centres the bottom handle on bottomLineY, left edge from bottomHandleLeft.
     */
    fun layoutBottomHandle(){
        val params = bottomHandle.layoutParams as LayoutParams
        params.topMargin = (bottomLineY - handleSize/2)
        params.leftMargin = bottomHandleLeft
        bottomHandle.layoutParams = params
    }

    /**
     * Centres the left handle on leftLineX, top edge from leftHandleTop.
     */
    fun layoutLeftHandle(){
        val params = leftHandle.layoutParams as LayoutParams
        params.leftMargin = (leftLineX - handleSize/2)
        params.topMargin = leftHandleTop
        leftHandle.layoutParams = params
    }

    /**
     * Centres the right handle on rightLineX, top edge from rightHandleTop.
     */
    fun layoutRightHandle(){
        val params = rightHandle.layoutParams as LayoutParams
        params.leftMargin = (rightLineX - handleSize/2)
        params.topMargin = rightHandleTop
        rightHandle.layoutParams = params
    }

    /**
     * Only the handle pair of the current orientation is shown; GONE handles also take no part in
     * layout.
     */
    fun updateHandleVisibility(){
        if(heightenOrientation == HeightenOrientation.VERTICAL){
            topHandle.visibility = VISIBLE
            bottomHandle.visibility = VISIBLE
            leftHandle.visibility = GONE
            rightHandle.visibility = GONE
        } else {
            topHandle.visibility = GONE
            bottomHandle.visibility = GONE
            leftHandle.visibility = VISIBLE
            rightHandle.visibility = VISIBLE
        }
    }

    /**
     * Paints in three stages: the view-sized frame when needsDraw, the full-resolution frame when
     * needsDrawFullResolution, then, once the frame exists, that frame with lines and highlight on
     * screen. Both frames share one layout, the second scaled by scaleRatio.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(needsDraw) {
            // Leaves onDraw entirely before layout has created the frame, skipping the
            // full-resolution and screen stages as well.
            val frameCanvas = canvasFullBitmapAfterStretching ?: return
            // Clearing to the background colour wipes the previous paint, including areas the
            // pieces no longer cover.
            frameCanvas.drawColor(
                ContextCompat.getColor(context, R.color.colorGrayForBackground)
            )
            if(heightenOrientation == HeightenOrientation.VERTICAL){
                // Horizontal offset of the pieces: centred while the stretched photo is narrower
                // than the view, otherwise 0, matching the crop in updateVerticalBitmaps.
                val left: Float = if(width - (originalBitmap.width.toFloat() + horizontalStretch) < 0){
                    0f
                } else (width - (originalBitmap.width.toFloat() + horizontalStretch)) / 2

                firstPieceVerticalBitmap?.let {
                    // The stretch grows the picture evenly about its centre, as the crops expect:
                    // the first piece moves up by seam/2 and the third down by seam/2.
                    frameCanvas.drawBitmap(
                        it, left, (topLineY - verticalSeam/2 - it.height).toFloat(), bitmapPaint
                    )
                }

                // The four corners of the middle piece map to the same corners with the top pushed
                // up and the bottom pushed down by seam/2; only y values change, so setPolyToPoly
                // yields a vertical scale.
                val src = FloatArray(8)
                val dst = FloatArray(8)

                src[0] = 0f
                src[1] = 0f
                src[2] = secondPieceVerticalBitmap.width.toFloat()
                src[3] = 0f
                src[4] = 0f
                src[5] = secondPieceVerticalBitmap.height.toFloat()
                src[6] = secondPieceVerticalBitmap.width.toFloat()
                src[7] = secondPieceVerticalBitmap.height.toFloat()

                dst[0] = 0f
                dst[1] = 0f - verticalSeam/2
                dst[2] = secondPieceVerticalBitmap.width.toFloat()
                dst[3] = 0f - verticalSeam/2
                dst[4] = 0f
                dst[5] = secondPieceVerticalBitmap.height.toFloat() + verticalSeam/2
                dst[6] = secondPieceVerticalBitmap.width.toFloat()
                dst[7] = secondPieceVerticalBitmap.height.toFloat() + verticalSeam/2

                // Example: lines at 400 and 600 with seam 100 map the 200 rows to -50 through 250,
                // and the translation puts them at 350 through 650, meeting the first piece at 350
                // and the third at 650.
                pieceMatrix.setPolyToPoly(src, 0, dst, 0, 4)
                // The middle piece then spans topLineY - seam/2 to bottomLineY + seam/2.
                pieceMatrix.postTranslate(left,topLineY.toFloat())
                frameCanvas.drawBitmap(
                    secondPieceVerticalBitmap,
                    pieceMatrix,
                    bitmapPaint
                )

                // The third piece starts where the stretched middle ends.
                thirdPieceVerticalBitmap?.let {
                    frameCanvas.drawBitmap(
                        it, left, (bottomLineY + verticalSeam/2).toFloat(), bitmapPaint
                    )
                }
            } else {
                // Vertical offset for the horizontal pieces, centred the same way.
                val top: Float = if(height - (originalBitmap.height.toFloat() + verticalStretch) < 0){
                    0f
                } else (height - (originalBitmap.height.toFloat() + verticalStretch)) / 2

                // The first piece ends seam/2 left of leftLineX, where the stretched middle
                // begins.
                firstPieceHorizontalBitmap?.let {
                    frameCanvas.drawBitmap(
                        it, (leftLineX - horizontalSeam/2 - it.width).toFloat(), top, bitmapPaint
                    )
                }

                val src = FloatArray(8)
                val dst = FloatArray(8)

                src[0] = 0f
                src[1] = 0f
                src[2] = secondPieceHorizontalBitmap.width.toFloat()
                src[3] = 0f
                src[4] = 0f
                src[5] = secondPieceHorizontalBitmap.height.toFloat()
                src[6] = secondPieceHorizontalBitmap.width.toFloat()
                src[7] = secondPieceHorizontalBitmap.height.toFloat()

                // Here only x values change: the left edge moves left and the right edge moves
                // right by seam/2, giving a horizontal scale.
                dst[0] = 0f - horizontalSeam/2
                dst[1] = 0f
                dst[2] = secondPieceHorizontalBitmap.width.toFloat() + horizontalSeam/2
                dst[3] = 0f
                dst[4] = 0f - horizontalSeam/2
                dst[5] = secondPieceHorizontalBitmap.height.toFloat()
                dst[6] = secondPieceHorizontalBitmap.width.toFloat() + horizontalSeam/2
                dst[7] = secondPieceHorizontalBitmap.height.toFloat()

                pieceMatrix.setPolyToPoly(src, 0, dst, 0, 4)
                pieceMatrix.postTranslate(leftLineX.toFloat(),top)
                frameCanvas.drawBitmap(
                    secondPieceHorizontalBitmap,
                    pieceMatrix,
                    bitmapPaint
                )

                // The third piece starts seam/2 right of rightLineX, where the stretched middle
                // ends.
                thirdPieceHorizontalBitmap?.let {
                    frameCanvas.drawBitmap(
                        it, (rightLineX + horizontalSeam/2).toFloat(), top, bitmapPaint
                    )
                }
            }
        }

        // Full-resolution pass: every position of the view pass times scaleRatio, and the seam
        // half scaled too, so seam 100 at ratio 2 moves each side by 100 full-resolution pixels.
        if(needsDrawFullResolution) {
            // canvasFullResolution is lateinit, so this pass needs onLayout to have run.
            val frameCanvasFullResolution = canvasFullResolution
            frameCanvasFullResolution.drawColor(
                ContextCompat.getColor(context, R.color.colorGrayForBackground)
            )
            if(heightenOrientation == HeightenOrientation.VERTICAL){
                val left: Float = if(width - (originalBitmap.width.toFloat() + horizontalStretch) < 0){
                    0f
                } else (width - (originalBitmap.width.toFloat() + horizontalStretch)) / 2

                // The y of the full-resolution first piece comes from the view-sized piece's
                // height, so both must be present.
                if (firstPieceVerticalBitmap != null && firstPieceVerticalBitmapFullResolution != null) {
                    frameCanvasFullResolution.drawBitmap(
                        firstPieceVerticalBitmapFullResolution!!,
                        left * scaleRatio,
                        (topLineY - verticalSeam/2 - firstPieceVerticalBitmap!!.height).toFloat() * scaleRatio,
                        bitmapPaint
                    )
                }

                val src = FloatArray(8)
                val dst = FloatArray(8)

                src[0] = 0f
                src[1] = 0f
                src[2] = secondPieceVerticalBitmapFullResolution.width.toFloat()
                src[3] = 0f
                src[4] = 0f
                src[5] = secondPieceVerticalBitmapFullResolution.height.toFloat()
                src[6] = secondPieceVerticalBitmapFullResolution.width.toFloat()
                src[7] = secondPieceVerticalBitmapFullResolution.height.toFloat()

                dst[0] = 0f
                // verticalSeam/2 is an integer division, so an odd seam loses the same half pixel
                // here as in the view pass, keeping both frames in proportion.
                dst[1] = (0f - verticalSeam/2) * scaleRatio
                dst[2] = secondPieceVerticalBitmapFullResolution.width.toFloat()
                dst[3] = (0f - verticalSeam/2) * scaleRatio
                dst[4] = 0f
                dst[5] = secondPieceVerticalBitmapFullResolution.height.toFloat() + (verticalSeam/2 * scaleRatio)
                dst[6] = secondPieceVerticalBitmapFullResolution.width.toFloat()
                dst[7] = secondPieceVerticalBitmapFullResolution.height.toFloat() + (verticalSeam/2 * scaleRatio)

                pieceMatrixFullResolution.setPolyToPoly(src, 0, dst, 0, 4)
                pieceMatrixFullResolution.postTranslate(left * scaleRatio,topLineY.toFloat() * scaleRatio)
                frameCanvasFullResolution.drawBitmap(
                    secondPieceVerticalBitmapFullResolution,
                    pieceMatrixFullResolution,
                    bitmapPaint
                )

                if (thirdPieceVerticalBitmap != null && thirdPieceVerticalBitmapFullResolution != null) {
                    frameCanvasFullResolution.drawBitmap(
                        thirdPieceVerticalBitmapFullResolution!!,
                        left * scaleRatio,
                        (bottomLineY + verticalSeam/2).toFloat() * scaleRatio,
                        bitmapPaint
                    )
                }
            } else {
                val top: Float = if(height - (originalBitmap.height.toFloat() + verticalStretch) < 0){
                    0f
                } else (height - (originalBitmap.height.toFloat() + verticalStretch)) / 2

                // Same rule as the vertical case: the x comes from the view-sized first piece's
                // width.
                if (firstPieceHorizontalBitmap != null && firstPieceHorizontalBitmapFullResolution != null) {
                    frameCanvasFullResolution.drawBitmap(
                        firstPieceHorizontalBitmapFullResolution!!,
                        (leftLineX - horizontalSeam/2 - firstPieceHorizontalBitmap!!.width).toFloat() * scaleRatio,
                        top * scaleRatio,
                        bitmapPaint
                    )
                }

                val src = FloatArray(8)
                val dst = FloatArray(8)

                src[0] = 0f
                src[1] = 0f
                src[2] = secondPieceHorizontalBitmapFullResolution.width.toFloat()
                src[3] = 0f
                src[4] = 0f
                src[5] = secondPieceHorizontalBitmapFullResolution.height.toFloat()
                src[6] = secondPieceHorizontalBitmapFullResolution.width.toFloat()
                src[7] = secondPieceHorizontalBitmapFullResolution.height.toFloat()

                dst[0] = 0f - (horizontalSeam/2 * scaleRatio)
                dst[1] = 0f
                dst[2] = secondPieceHorizontalBitmapFullResolution.width.toFloat() + (horizontalSeam/2 * scaleRatio)
                dst[3] = 0f
                dst[4] = 0f - (horizontalSeam/2 * scaleRatio)
                dst[5] = secondPieceHorizontalBitmapFullResolution.height.toFloat()
                dst[6] = secondPieceHorizontalBitmapFullResolution.width.toFloat() + (horizontalSeam/2 * scaleRatio)
                dst[7] = secondPieceHorizontalBitmapFullResolution.height.toFloat()

                pieceMatrixFullResolution.setPolyToPoly(src, 0, dst, 0, 4)
                pieceMatrixFullResolution.postTranslate(leftLineX.toFloat() * scaleRatio,top * scaleRatio)
                frameCanvasFullResolution.drawBitmap(
                    secondPieceHorizontalBitmapFullResolution,
                    pieceMatrixFullResolution,
                    bitmapPaint
                )

                if (thirdPieceHorizontalBitmap != null && thirdPieceHorizontalBitmapFullResolution != null) {
                    frameCanvasFullResolution.drawBitmap(
                        thirdPieceHorizontalBitmapFullResolution!!,
                        (rightLineX + horizontalSeam/2).toFloat() * scaleRatio,
                        top * scaleRatio,
                        bitmapPaint
                    )
                }
            }
        }
        // Screen stage, run only once onLayout has created the frame.
        if(::fullBitmapAfterStretching.isInitialized){
            canvas.drawBitmap(fullBitmapAfterStretching, 0f, 0f, bitmapPaint)
            if(heightenOrientation == HeightenOrientation.VERTICAL){
                canvas.drawPath(topLinePath, strokePaint) //drawing top line
                canvas.drawPath(bottomLinePath, strokePaint) //drawing bottom line
                // The highlight uses fillPaint, which is transparent unless a drag is running.
                canvas.drawRect(verticalRect, fillPaint)
            } else {
                canvas.drawPath(leftLinePath, strokePaint) //drawing left line
                canvas.drawPath(rightLinePath, strokePaint) //drawing right line
                canvas.drawRect(horizontalRect, fillPaint)
            }


            // Folds only the seam change since the last fold into the stretch. Example: seam 0,
            // then 40, then 100 over three flagged paints grows the stretch by 40 and then 60, 100
            // in total.
            if(needsOffsetUpdate){
                if(heightenOrientation == HeightenOrientation.VERTICAL){
                    verticalStretch += (verticalSeam - lastVerticalSeam)
                    lastVerticalSeam = verticalSeam
                } else {
                    horizontalStretch += (horizontalSeam - lastHorizontalSeam)
                    lastHorizontalSeam = horizontalSeam
                }
            }

            // The flags are reset only here, after a frame has been shown; before that a pending
            // request stays set.
            needsOffsetUpdate = false
            needsDrawFullResolution = false
            needsDraw = false
        }
    }

    /**
     * Runs its setup once, on the first layout with nonzero size: fits the photo, places lines,
     * handles and rectangles, creates both frames, picks scaleRatio and makes the first cut.
     */
    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        if (!initialized && width > 0 && height > 0) {
            initialized = true
            // A full-size copy is tried first; if memory runs out, the full-resolution path later
            // takes its copy from the fitted photo instead.
            try {
                originalBitmapFullResolution = originalBitmap.copy(Bitmap.Config.RGB_565, true)
            } catch (err: OutOfMemoryError) {
                fullResolutionEnabled = false
            }
            // Fits the photo into the view minus bitmapPadding on each side; the lines and
            // rectangles below are measured on this fitted copy.
            originalBitmap = ViewUtils.fitBitmap(
                originalBitmap,
                width - bitmapPadding * 2,
                height - bitmapPadding * 2
            )
            if (!fullResolutionEnabled) {
                originalBitmapFullResolution = originalBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            // Lines start at the centre plus or minus a sixth of the fitted size, so each band
            // covers the middle third of the photo: height 1200 in an 1800 view gives 700 and
            // 1100.
            topLineY = (height /2 - originalBitmap.height/6)
            bottomLineY  = (height/2 + originalBitmap.height/6)
            startTopLineY = topLineY
            startBottomLineY = bottomLineY
            leftLineX = (width/2 - originalBitmap.width/6)
            rightLineX = (width/2 + originalBitmap.width/6)
            startLeftLineX = leftLineX
            startRightLineX = rightLineX

            updateTopLinePath()
            updateBottomLinePath()
            updateLeftLinePath()
            updateRightLinePath()

            //setting up top handle
            removeAllViews()
            var params = LayoutParams(handleSize, handleSize)
            params.topMargin = (topLineY - handleSize/2) //top margin
            // The handle's left edge is the photo's right edge minus handleSize, so it sits inside
            // the photo at the right end of the line.
            params.leftMargin = ((width - originalBitmap.width)/2 + originalBitmap.width) - handleSize //left margin
            addView(topHandle, params)
            topHandle.setImageResource(R.drawable.ic_subcategory_height_thumb_image)

            //setting up bottom handle
            params = LayoutParams(handleSize, handleSize)
            params.topMargin = (bottomLineY - handleSize/2) //top margin
            params.leftMargin = ((width - originalBitmap.width)/2 + originalBitmap.width) - handleSize //left margin
            addView(bottomHandle, params)
            bottomHandle.setImageResource(R.drawable.ic_subcategory_height_thumb_image)

            //setting up left handle
            params = LayoutParams(handleSize, handleSize)
            params.leftMargin = (leftLineX - handleSize/2) //left margin
            // The left and right handles sit flush with the photo's bottom edge.
            params.topMargin = ((height - originalBitmap.height)/2 + originalBitmap.height) - handleSize //top margin
            addView(leftHandle, params)
            leftHandle.setImageResource(R.drawable.ic_subcategory_height_thumb_image)
            // Turned 90 degrees so the same image points along the x axis.
            leftHandle.rotation = 90F

            //setting up right handle
            params = LayoutParams(handleSize, handleSize)
            params.leftMargin = (rightLineX - handleSize/2) //left margin
            params.topMargin = ((height - originalBitmap.height)/2 + originalBitmap.height) - handleSize //top margin
            addView(rightHandle, params)
            rightHandle.setImageResource(R.drawable.ic_subcategory_height_thumb_image)
            rightHandle.rotation = 90F

            // Shows the handle pair for the orientation current at this point.
            updateHandleVisibility()

            // The first band rectangles span the whole fitted photo across, between the lines.
            verticalRect.left = (width - originalBitmap.width)/2
            verticalRect.top = topLineY
            verticalRect.right = (width - originalBitmap.width)/2 + originalBitmap.width
            verticalRect.bottom = bottomLineY
            horizontalRect.left = leftLineX
            horizontalRect.top = (height - originalBitmap.height)/2
            horizontalRect.right = rightLineX
            horizontalRect.bottom = (height - originalBitmap.height)/2 + originalBitmap.height

            // The view-sized frame uses RGB_565, which has no alpha channel.
            fullBitmapAfterStretching = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            canvasFullBitmapAfterStretching = Canvas(fullBitmapAfterStretching)

            if (fullResolutionEnabled) {
                // Integer ratio of full-size to fitted width, rounded down: 4000 over 1000 gives
                // 4, which limitScaleRatio may then lower.
                scaleRatio = (originalBitmapFullResolution.width / originalBitmap.width)
                limitScaleRatio //if result is too big we manually decrease scaleRatio
                // Zero arises when the full-size copy is narrower than the fitted one, or from
                // limitScaleRatio on a view wider than maxResolution.
                if (scaleRatio == 0) {
                    scaleRatio = 1
                }
            } else {
                scaleRatio = 1
            }
            // Rescales the full-resolution copy to exactly fitted size times scaleRatio, so piece
            // offsets can be multiplied without drift.
            originalBitmapFullResolution = ViewUtils.scaleBitmap(
                originalBitmapFullResolution,
                originalBitmap.width * scaleRatio,
                originalBitmap.height * scaleRatio
            )

            // The full-resolution frame is the view size times scaleRatio, so its width stays at
            // most maxResolution whenever scaleRatio is above 1.
            fullBitmapAfterStretchingFullResolution = Bitmap.createBitmap(
                width * scaleRatio,
                height * scaleRatio,
                Bitmap.Config.RGB_565
            )
            canvasFullResolution = Canvas(fullBitmapAfterStretchingFullResolution)

            // First cuts: the second pieces are not set yet, so both calls take the branch that
            // cuts from the original.
            updateVerticalBitmaps()
            updateHorizontalBitmaps()

            // Bounds read by later drags for the bottom and right lines.
            lastHeight = height
            lastWidth = width
        }
    }

    /**
     * Handles a single-pointer drag: ACTION_DOWN picks what to drag, ACTION_MOVE moves it by the
     * change since the last event within the picture and the minimumSpan gap, ACTION_UP resets the
     * seek bar and recuts the pieces. Returning true for every event keeps the rest of the gesture
     * coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Outer bounds for the top and left lines; the picture edges usually bind first.
        val viewTop = 0
        val viewLeft = 0
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.y.toInt()
                touchStartX = event.x.toInt()
                // The highlight is turned on for any touch on a handle or band of the current
                // orientation.
                if (isInsideVerticalArea(event) || isInsideHorizontalArea(event) || isOnTopHandle(event) || isOnBottomHandle(event) || isOnLeftHandle(event) || isOnRightHandle(event)) {
                    fillPaint.color = ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    ) // changing color to have alpha rectangle working while user dragging handles
                    fillPaint.alpha = handleAlpha // changing alpha for the rectangle

                    // Handles are tested before the band, so a handle overlapping the band takes
                    // the drag.
                    if(isOnTopHandle(event)){
                        isTopHandleDragging = true
                    } else if(isOnBottomHandle(event)) {
                        isBottomHandleDragging = true
                    } else if(isOnLeftHandle(event)) {
                        isLeftHandleDragging = true
                    } else if(isOnRightHandle(event)) {
                        isRightHandleDragging = true
                    } else if(isInsideVerticalArea(event)) {
                        isWholeAreaDragging = true
                    } else if(isInsideHorizontalArea(event)) {
                        isWholeAreaDragging = true
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if(heightenOrientation == HeightenOrientation.VERTICAL){
                    // Painted top and bottom edges of the picture, centred in the view.
                    val tempViewTop = (height - (originalBitmap.height - verticalClamp + verticalStretch))/2
                    val tempViewBottom = ((originalBitmap.height  - verticalClamp + verticalStretch) + height)/2
                    if (isTopHandleDragging) {
                        var dy = event.y.toInt() - touchStartY
                        if (tempViewTop > topLineY && dy < 0) dy = 0
                        if (bottomLineY - topLineY < minimumSpan && dy > 0) dy = 0
                        verticalRect.top += dy
                        verticalRect.top = min(max(verticalRect.top, max(tempViewTop, viewTop)), bottomLineY - minimumSpan) // making sure new top line position within visible area
                        topLineY = min(max(verticalRect.top, max(tempViewTop, viewTop)), bottomLineY - minimumSpan)
                        layoutTopHandle()
                        updateTopLinePath()
                    } else if (isBottomHandleDragging) {
                        // Mirror of the top case: the bottom line stays between topLineY plus
                        // minimumSpan and the lower of the picture bottom and the view height.
                        var dy = event.y.toInt() - touchStartY
                        if (tempViewBottom < bottomLineY && dy > 0) dy = 0
                        if (bottomLineY - topLineY < minimumSpan && dy < 0) dy = 0
                        verticalRect.bottom += dy
                        verticalRect.bottom = max(min(verticalRect.bottom, min(tempViewBottom, lastHeight)), topLineY + minimumSpan) // making sure new bottom line position within visible area
                        bottomLineY = max(min(verticalRect.bottom, min(tempViewBottom, lastHeight)), topLineY + minimumSpan)
                        layoutBottomHandle()
                        updateBottomLinePath()
                    } else if (isWholeAreaDragging) {
                        var dy = event.y.toInt() - touchStartY
                        if (tempViewTop > topLineY && dy < 0) dy = 0 // making sure user can't pull line above the top of the visible area
                        if (bottomLineY - topLineY < minimumSpan && dy > 0) dy = 0 // making sure space between top and bottom lines is always enough to touch
                        if (tempViewBottom < bottomLineY && dy > 0) dy = 0 // making sure user can't pull line below the bottom of the visible area
                        if (bottomLineY - topLineY < minimumSpan && dy < 0) dy = 0 // making sure space between top and bottom lines is always enough to touch
                        // The gap is held fixed: the leading edge is clamped and the other follows
                        // at the same distance, so pushing into an edge stops the band instead of
                        // squeezing it.
                        val spaceBetweenTopAndBottomLine = bottomLineY - topLineY
                        if (dy > 0) {
                            verticalRect.bottom += dy
                            verticalRect.bottom = min(verticalRect.bottom, min(tempViewBottom, lastHeight)) // making sure new bottom line position within visible area
                            bottomLineY = min(verticalRect.bottom, min(tempViewBottom, lastHeight))
                            verticalRect.top = bottomLineY - spaceBetweenTopAndBottomLine
                            topLineY = bottomLineY - spaceBetweenTopAndBottomLine
                        }
                        if (dy < 0) {
                            verticalRect.top += dy
                            verticalRect.top = max(verticalRect.top, max(tempViewTop, viewTop)) // making sure new top line position within visible area
                            topLineY = max(verticalRect.top, max(tempViewTop, viewTop))
                            verticalRect.bottom = topLineY + spaceBetweenTopAndBottomLine
                            bottomLineY = topLineY + spaceBetweenTopAndBottomLine
                        }
                        layoutTopHandle()
                        updateTopLinePath()
                        layoutBottomHandle()
                        updateBottomLinePath()
                    }
                    touchStartY = event.y.toInt() //memorizing the new y coordinates for another move
                } else {
                    // Painted left and right edges of the picture, centred in the view.
                    val tempViewLeft = (width - (originalBitmap.width - horizontalClamp + horizontalStretch))/2
                    val tempViewRight = ((originalBitmap.width  - horizontalClamp + horizontalStretch) + width)/2
                    if (isLeftHandleDragging) {
                        // Left handle: the clamp holds the line between the picture's left edge
                        // and rightLineX minus minimumSpan.
                        var dx = event.x.toInt() - touchStartX
                        if (tempViewLeft > leftLineX && dx < 0) dx = 0
                        if (rightLineX - tempViewLeft < minimumSpan && dx > 0) dx = 0
                        horizontalRect.left += dx
                        horizontalRect.left = min(max(horizontalRect.left, max(tempViewLeft, viewLeft)), rightLineX - minimumSpan) // making sure new left line position within visible area
                        leftLineX = min(max(horizontalRect.left, max(tempViewLeft, viewLeft)), rightLineX - minimumSpan)
                        layoutLeftHandle()
                        updateLeftLinePath()
                    } else if (isRightHandleDragging) {
                        // Right handle: held between leftLineX plus minimumSpan and the lower of
                        // the picture's right edge and the view width.
                        var dx = event.x.toInt() - touchStartX
                        if (tempViewRight < rightLineX && dx > 0) dx = 0
                        if (rightLineX - leftLineX < minimumSpan && dx < 0) dx = 0
                        horizontalRect.right += dx
                        horizontalRect.right = max(min(horizontalRect.right, min(tempViewRight, lastWidth)), leftLineX + minimumSpan) // making sure new right line position within visible area
                        rightLineX = max(min(horizontalRect.right, min(tempViewRight, lastWidth)), leftLineX + minimumSpan)
                        layoutRightHandle()
                        updateRightLinePath()
                    } else if (isWholeAreaDragging) {
                        var dx = event.x.toInt() - touchStartX
                        if (tempViewLeft > leftLineX && dx < 0) dx = 0 // making sure user can't pull line past the left of the visible area
                        if (rightLineX - leftLineX < minimumSpan && dx > 0) dx = 0 // making sure space between left and right lines is always enough to touch
                        if (tempViewRight < rightLineX && dx > 0) dx = 0 // making sure user can't pull line past the right of the visible area
                        if (rightLineX - leftLineX < minimumSpan && dx < 0) dx = 0 // making sure space between left and right lines is always enough to touch
                        // As in vertical mode, the band keeps its width while the leading edge is
                        // clamped.
                        val spaceBetweenLeftAndRightLine = rightLineX - leftLineX
                        if (dx > 0) {
                            horizontalRect.right += dx
                            horizontalRect.right = min(horizontalRect.right, min(tempViewRight, lastWidth)) // making sure new right line position within visible area
                            rightLineX = min(horizontalRect.right, min(tempViewRight, lastWidth))
                            horizontalRect.left = rightLineX - spaceBetweenLeftAndRightLine
                            leftLineX = rightLineX - spaceBetweenLeftAndRightLine
                        }
                        if (dx < 0) {
                            horizontalRect.left += dx
                            horizontalRect.left = max(horizontalRect.left, max(tempViewLeft, viewLeft)) // making sure new left line position within visible area
                            leftLineX = max(horizontalRect.left, max(tempViewLeft, viewLeft))
                            horizontalRect.right = leftLineX + spaceBetweenLeftAndRightLine
                            rightLineX = leftLineX + spaceBetweenLeftAndRightLine
                        }
                        layoutLeftHandle()
                        updateLeftLinePath()
                        layoutRightHandle()
                        updateRightLinePath()
                    }
                    touchStartX = event.x.toInt() //memorizing the new x coordinates for another move
                }
            }
            MotionEvent.ACTION_UP -> {
                fillPaint.color = 0 // changing color back to default
                // After a drag the seek bar returns to its midpoint and the seam bookkeeping
                // restarts at 0, because the pieces cut below already hold the stretch shown so
                // far.
                if (::seekBar.isInitialized && (isWholeAreaDragging || isTopHandleDragging || isBottomHandleDragging || isLeftHandleDragging || isRightHandleDragging)) {
                    lastVerticalSeam = 0
                    lastHorizontalSeam = 0
                    seekBar.progress = seekBar.max / 2
                }

                isTopHandleDragging = false
                isBottomHandleDragging = false
                isLeftHandleDragging = false
                isRightHandleDragging = false
                isWholeAreaDragging = false
                // Records the line positions where the gesture ended.
                startTopLineY = topLineY
                startBottomLineY = bottomLineY
                startLeftLineX = leftLineX
                startRightLineX = rightLineX
                // Recuts on every release, even a tap outside the band, from the frame as last
                // painted.
                if(heightenOrientation == HeightenOrientation.VERTICAL){
                    updateVerticalBitmaps()
                } else {
                    updateHorizontalBitmaps()
                }
            }
        }

        // Redraws lines and highlight over the frame; the pieces are painted again only when a
        // draw flag is set.
        invalidate()
        return true
    }

    /**
     * Seek bar whose progress this view resets to its midpoint; it must be set before
     * heightenOrientation is changed.
     */
    private lateinit var seekBar: SeekBar

    /**
     * Stores the seek bar and centres its progress, so a max of 200 gives 100.
     */
    fun setSeekBar(seekBar : SeekBar){
        this.seekBar = seekBar
        seekBar.progress = seekBar.max/2
    }

}
