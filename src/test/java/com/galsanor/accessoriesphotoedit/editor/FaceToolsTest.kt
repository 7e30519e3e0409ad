/*
 * Exercises the face tools opened by bt_hair, bt_bread and bt_accessories on the bundled sample
 * photo. Opening a tool waits until its fragment is shown and isImageChanged is false. Items are
 * then picked from the tool's list, and the tool's container renders the result. Helpers scale the
 * detected face from the presenter's fitted bitmap to full-picture pixels. They also count changed
 * pixels near and far from the face and turn picture points into view touches.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.common.base.FaceEditFragment
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.history
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idle
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idleUntil
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.itemAt
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.startEditor
import com.galsanor.accessoriesphotoedit.model.ResourceItemInRealm
import io.realm.RealmQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import q.c.p_2
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceToolsTest {

    private lateinit var activity: EditorActivity

    @Before
    fun setUp() {
        activity = startEditor()
    }

    private fun open(button: Int): FaceEditFragment {
        activity.findViewById<View>(button).performClick()
        // isImageChanged is false again only after a fresh detection, as
        // detectionRerunsOnlyAfterTheImageChanged shows. The extra idle lets the item list lay out
        // before itemAt is used.
        idleUntil { activity.getCurrentFragment() != null && !activity.editorPresenter.isImageChanged }
        idle()
        return activity.getCurrentFragment() as FaceEditFragment
    }

    // The found face's eye mid point and eyes distance, in the full picture's pixels
    private fun face(): Pair<PointF, Float> {
        // single() throws unless exactly one face was found.
        val face = activity.editorPresenter.faces!!.single()
        // Faces are found on the fitted bitmap, so full width over fitted width maps them to
        // history pixels. For example, a 480-wide picture fitted to 240 gives scale 2.
        val scale = history().bitmap.width / activity.editorPresenter.bitmap.width.toFloat()
        val mid = PointF().also { face.getMidPoint(it) }
        return PointF(mid.x * scale, mid.y * scale) to face.eyesDistance() * scale
    }

    // Pixels of the two pictures that differ, near the face and away from it
    private fun changes(a: Bitmap, b: Bitmap): Pair<Int, Int> {
        val (mid, eyes) = face()
        var near = 0
        var far = 0
        // Only every second pixel in each direction is compared, a quarter of them. A change
        // within three eye distances of the mid point counts as near: with eyes at 74 that is a
        // radius of 222.
        for (y in 0 until a.height step 2) for (x in 0 until a.width step 2) {
            if (a.getPixel(x, y) == b.getPixel(x, y)) continue
            if (hypot(x - mid.x, y - mid.y) < 3 * eyes) near++ else far++
        }
        return near to far
    }

    private fun touch(tool: FaceEditFragment, x: Float, y: Float) {
        val view = tool.getContainer()
        val picture = history().bitmap
        // The picture is fitted to the view by the smaller ratio and centred. For example, 480 by
        // 640 in a 960 by 960 view gives scale 1.5 and a left margin of 120, so picture x 240
        // lands at view x 480.
        val scale = minOf(view.width / picture.width.toFloat(), view.height / picture.height.toFloat())
        val vx = (view.width - picture.width * scale) / 2 + x * scale
        val vy = (view.height - picture.height * scale) / 2 + y * scale
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, vx, vy, 0))
        }
    }

    @Test
    fun detectorFindsTheSampleFaceBetweenItsEyes() {
        open(R.id.bt_hair)
        val (mid, eyes) = face()
        // The sample's eyes are at (203, 205) and (277, 205)
        assertEquals(240f, mid.x, 4f)
        assertEquals(205f, mid.y, 4f)
        assertEquals(74f, eyes, 6f)
    }

    @Test
    fun eachFaceToolPutsItsItemOnTheFaceAndApplies() {
        // Position 0 of the hair list is the none entry, as noneEntryTakesTheItemOff relies on, so
        // hair and bt_bread pick position 1.
        for ((button, position) in listOf(R.id.bt_hair to 1, R.id.bt_bread to 1, R.id.bt_accessories to 0)) {
            val before = history().bitmap
            val tool = open(button)
            tool.getItemsView().itemAt(position).performClick()
            val result = tool.getContainer().getResult()
            val (near, far) = changes(before, result)
            assertTrue(near > 50)
            // Every sampled changed pixel must lie within the near radius.
            assertEquals(0, far)
            tool.requireView().findViewById<View>(R.id.iv_item_tool_apply).performClick()
            idle()
            // The picture stored in the history on apply matches the preview rendered before
            // apply.
            assertTrue(result.sameAs(history().bitmap))
            assertNull(activity.getCurrentFragment())
        }
        // The loaded photo plus three applied tools gives 4 entries.
        assertEquals(4, history().undoStack.size)
    }

    @Test
    fun noneEntryTakesTheItemOff() {
        val tool = open(R.id.bt_hair)
        tool.getItemsView().itemAt(1).performClick()
        // The none entry at position 0 removes the item, and applying with no item adds no history
        // entry.
        tool.getItemsView().itemAt(0).performClick()
        assertFalse(tool.getContainer().hasItems())
        tool.requireView().findViewById<View>(R.id.iv_item_tool_apply).performClick()
        idle()
        assertEquals(1, history().undoStack.size)
    }

    @Test
    fun alphaBarFadesTheItem() {
        val tool = open(R.id.bt_bread)
        tool.getItemsView().itemAt(1).performClick()
        tool.getAlphaBar().progress = 0
        // At alpha 0 the result equals the picture, with no sampled pixel changed anywhere.
        assertEquals(0 to 0, changes(history().bitmap, tool.getContainer().getResult()))
    }

    @Test
    fun eraseAndRestoreBrushTheItem() {
        val tool = open(R.id.bt_hair)
        tool.getItemsView().itemAt(1).performClick()
        val (mid, eyes) = face()
        // A point of the hair, above the eyes
        val x = mid.x
        // One eye distance above the mid point falls on the hair item.
        val y = mid.y - eyes
        val hair = tool.getContainer().getResult().getPixel(x.toInt(), y.toInt())
        assertTrue(hair != history().bitmap.getPixel(x.toInt(), y.toInt()))
        tool.getEraseView().performClick()
        // Erasing at that point brings back the photo's own pixel. Restore then brings back the
        // hair pixel.
        touch(tool, x, y)
        assertEquals(history().bitmap.getPixel(x.toInt(), y.toInt()), tool.getContainer().getResult().getPixel(x.toInt(), y.toInt()))
        tool.getRestoreView().performClick()
        touch(tool, x, y)
        assertEquals(hair, tool.getContainer().getResult().getPixel(x.toInt(), y.toInt()))
    }

    @Test
    fun longPressMarksAFavouriteAndTheFavouriteViewListsIt() {
        val tool = open(R.id.bt_accessories)
        tool.getItemsView().itemAt(1).performLongClick()
        // Reads back the stored items marked favourite. The item long-pressed at position 1 is
        // stored with id 11.
        val stored = RealmQuery(p_2.m(), ResourceItemInRealm::class.java).a("isFavourite", 1).c()
        assertEquals(listOf(11), stored.map { it.id })
        // The star counts as lit when its ColorDrawable colour is non-zero; 0 is fully
        // transparent.
        val starLit = { (tool.getFavoriteView().background as ColorDrawable).color != 0 }
        tool.getFavoriteView().performClick()
        idle()
        // The favourite view lists only the one marked item.
        assertEquals(1, tool.getItemsView().adapter!!.itemCount)
        assertTrue(starLit())
        // A category lists its two items and puts the star out
        tool.getCategoriesView().itemAt(1).performClick()
        idle()
        assertEquals(2, tool.getItemsView().adapter!!.itemCount)
        assertFalse(starLit())
        tool.getFavoriteView().performClick()
        idle()
        assertTrue(starLit())
        // The mark comes off again
        tool.getItemsView().itemAt(0).performLongClick()
        assertEquals(0, RealmQuery(p_2.m(), ResourceItemInRealm::class.java).a("isFavourite", 1).c().size)
    }

    @Test
    fun detectionRerunsOnlyAfterTheImageChanged() {
        // Closing without applying leaves the image unchanged.
        open(R.id.bt_hair).requireView().findViewById<View>(R.id.iv_item_tool_close).performClick()
        idle()
        val faces = activity.editorPresenter.faces
        val beard = open(R.id.bt_bread)
        // The same faces object is kept, so detection did not run again.
        assertSame(faces, activity.editorPresenter.faces)
        beard.getItemsView().itemAt(1).performClick()
        beard.requireView().findViewById<View>(R.id.iv_item_tool_apply).performClick()
        idle()
        // Applying sets isImageChanged. The next open detects again, giving a new faces object,
        // and clears the flag.
        assertTrue(activity.editorPresenter.isImageChanged)
        open(R.id.bt_accessories)
        assertNotSame(faces, activity.editorPresenter.faces)
        assertFalse(activity.editorPresenter.isImageChanged)
    }
}
