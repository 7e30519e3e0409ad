/*
 * Drives the editor's tools the way a person would. Each test opens EditorActivity on the sample
 * photo and waits until the history holds that photo. It then clicks a tool's button, works its
 * controls or touches its image, and applies or closes it. Pixels are compared with the original.
 * open and apply idle the main looper after each click, so fragment changes have happened before
 * the checks. The Native graphics mode makes the bitmap pixels real.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.body_heighten.HeightenFragment
import com.galsanor.accessoriesphotoedit.editor.filter.FilterFragment
import com.galsanor.accessoriesphotoedit.editor.tool.ToolFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// The adjust tools (filter, adjust, brush, focus) and heighten on the sample photo: a grey
// background, a skin-toned face with eyes at (203, 205) and (277, 205), a blue body.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdjustToolsTest {

    private lateinit var activity: EditorActivity
    private lateinit var photo: Bitmap
    /**
     * A getter, so it reads the history created by the latest openEditor.
     */
    private val history get() = FaceAnalysis.instance!!

    @Before
    fun openEditor() {
        // Clears the shared history so the new editor builds its own. Otherwise the previous
        // test's undo stack would end the wait below at once.
        FaceAnalysis.instance = null
        activity = Robolectric.buildActivity(
            EditorActivity::class.java, Intent().putExtra("PHOTO", "sample/sample_1.png")
        ).setup().get()
        // Waits for the first history state: up to 100 rounds of a 20 ms sleep followed by idling
        // the main looper, about two seconds in all.
        for (i in 0 until 100) {
            if (FaceAnalysis.instance?.undoStack?.isNotEmpty() == true) break
            Thread.sleep(20)
            shadowOf(getMainLooper()).idle()
        }
        // The untouched picture that every comparison uses.
        photo = history.bitmap
    }

    private fun open(button: Int): ToolFragment {
        // Moves the test clock a second ahead, so clicks made in one test are a second apart in
        // the app's time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.findViewById<View>(button).performClick()
        shadowOf(getMainLooper()).idle()
        // Throws ClassCastException if the click did not open a ToolFragment.
        return activity.getCurrentFragment() as ToolFragment
    }

    // Applies the tool and checks that its result is the new state of the history.
    private fun apply(tool: ToolFragment): Bitmap {
        // Clicks the apply button rather than calling apply(), so the whole click path runs.
        tool.requireView().findViewById<View>(R.id.iv_apply).performClick()
        shadowOf(getMainLooper()).idle()
        assertNull(activity.getCurrentFragment())
        // Two states: the loaded photo, then the tool's result.
        assertEquals(2, history.undoStack.size)
        return history.bitmap
    }

    /**
     * Row-major pixels with a stride of one row's width.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    // A short stroke of the finger at the picture's pixel (x, y).
    private fun rub(tool: ToolFragment, x: Float, y: Float) {
        // Maps the picture pixel to view coordinates, the reverse of the mapping in
        // DrawToolFragment's touch listener. Down, move and up at the same point draw a
        // zero-length line, which the round cap turns into a dot.
        val point = floatArrayOf(x, y)
        tool.imageView!!.imageMatrix.mapPoints(point)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach {
            tool.imageView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, point[0], point[1], 0))
        }
    }

    @Test
    fun filterShowsThePictureThroughTheTappedFilterAndApplies() {
        val tool = open(R.id.iv_filter) as FilterFragment
        // (240, 280) lies in the blue body, so Sepia visibly changes it. The empty filter name
        // then gives back the original pixel for pixel.
        tool.applyFilter("Sepia")
        assertNotEquals(photo.getPixel(240, 280), tool.result().getPixel(240, 280))
        tool.applyFilter("")
        assertArrayEquals(pixels(photo), pixels(tool.result()))
        // The list holds "" (the original) first, then Mono.
        tool.requireView().findViewById<LinearLayout>(R.id.ll_filters).getChildAt(1).performClick()
        val mono = apply(tool).getPixel(240, 280)
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono))
        // The original pixel is not grey, so the equal channels above come from Mono.
        assertNotEquals(Color.red(photo.getPixel(240, 280)), Color.blue(photo.getPixel(240, 280)))
    }

    @Test
    fun adjustChangesThePictureLiveAndCloseLeavesIt() {
        var tool = open(R.id.bt_adjust)
        // The result is read before applying, which shows the change is live.
        tool.requireView().findViewById<SeekBar>(R.id.sb_brightness).progress = 150
        assertTrue(Color.blue(tool.result().getPixel(240, 280)) >= Color.blue(photo.getPixel(240, 280)) + 45)
        // Back closes the tool without applying, so the history keeps the very same bitmap object.
        activity.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertNull(activity.getCurrentFragment())
        assertEquals(1, history.undoStack.size)
        assertSame(photo, history.bitmap)

        tool = open(R.id.bt_adjust)
        tool.requireView().findViewById<SeekBar>(R.id.sb_saturation).progress = 0
        val grey = apply(tool).getPixel(240, 280)
        // At saturation 0, red equals blue.
        assertTrue(Color.red(grey) == Color.blue(grey))
    }

    @Test
    fun brushPaintsWithTheChosenColour() {
        val tool = open(R.id.bt_brush)
        // The swatches: white, black, red, ...
        tool.requireView().findViewById<LinearLayout>(R.id.ll_brush_colors).getChildAt(2).performClick()
        // Paints a dot on the body. The exact RED match shows that the stroke covers this pixel
        // fully.
        rub(tool, 240f, 280f)
        assertEquals(Color.RED, apply(tool).getPixel(240, 280))
        // A corner pixel far from the dot keeps its original colour.
        assertEquals(photo.getPixel(20, 20), history.bitmap.getPixel(20, 20))
    }

    @Test
    fun focusShowsTheBlurAndTheFingerBringsTheSharpPictureBack() {
        val tool = open(R.id.bt_focus)
        // The left eye differs from the original before any rubbing, because the tool starts on
        // the blurred picture.
        assertNotEquals(photo.getPixel(203, 205), tool.result().getPixel(203, 205))
        rub(tool, 203f, 205f)
        val result = apply(tool)
        assertEquals(photo.getPixel(203, 205), result.getPixel(203, 205))
        // The right eye, 74 pixels to the right, was not rubbed and stays blurred.
        assertNotEquals(photo.getPixel(277, 205), result.getPixel(277, 205))
    }

    @Test
    fun heightenStretchesTheBandTallerOrWider() {
        for (horizontal in listOf(false, true)) {
            // The horizontal pass reopens the editor, so the undo stack starts at one state again.
            if (horizontal) openEditor()
            val tool = open(R.id.bt_heighten) as HeightenFragment
            val view = tool.heightenView
            // The screen's frame: the view draws its picture offscreen in onDraw.
            val frame = { view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))) }
            // The view sizes and renders its picture while it draws, so each change needs a frame
            // before results are read.
            frame()
            if (horizontal) {
                tool.requireView().findViewById<View>(R.id.rb_heighten_horizontal).performClick()
                frame()
            }
            val before = view.getBitmapResult()
            // The result is the picture at a whole multiple of the fitted size.
            val scale = before.width / view.originalBitmap.width
            val bar = tool.requireView().findViewById<SeekBar>(R.id.sb_heighten)
            // Twenty steps past the middle. With scale 2, for example, the stretch is 20 × STEP ×
            // 2 pixels.
            bar.progress = bar.max / 2 + 20
            frame()
            val result = apply(tool)
            val stretch = 20 * HeightenFragment.STEP * scale
            // A horizontal stretch adds only to the width, a vertical one only to the height.
            assertEquals(before.width + if (horizontal) stretch else 0, result.width)
            assertEquals(before.height + if (horizontal) 0 else stretch, result.height)
            // The picture's own corners stay at the result's corners.
            assertEquals(Color.red(photo.getPixel(2, 2)).toFloat(), Color.red(result.getPixel(2, 2)).toFloat(), 8f)
            // x = 240 lies midway between the eyes. The bottom middle of the result must keep the
            // body's blue, within 8.
            assertEquals(
                Color.blue(photo.getPixel(240, 637)).toFloat(),
                Color.blue(result.getPixel(result.width / 2, result.height - 3)).toFloat(), 8f
            )
        }
    }
}
