/*
 * Robolectric tests for the muscles and tattoo tools. A tool button opens a pick-item screen in
 * its own fragment container, on top of the tool fragment. Picking an item closes that screen and
 * leaves the tool fragment, whose apply button commits the picture to the history in
 * FaceAnalysis.instance. A new editor is started before each test, so every test begins with one
 * history entry. Native graphics mode draws real pixels, so pixels can be compared.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.history
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idle
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.itemAt
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.startEditor
import com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen.PickItemFragment
import com.galsanor.accessoriesphotoedit.editor.body_muscles.MuscleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BodyToolsTest {

    private lateinit var activity: EditorActivity

    @Before
    fun setUp() {
        activity = startEditor()
    }

    /**
     * The pick-item screen sits in its own container, so it is looked up there and not through
     * getCurrentFragment. Null means the screen has been removed.
     */
    private fun pickScreen() =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) as PickItemFragment?

    @Test
    fun musclesAndTattooPutAPickedItemOnThePhotoAndIntoTheHistory() {
        for (button in listOf(R.id.bt_muscles, R.id.bt_tatoo)) {
            // The picture before each tool is kept so the middle pixel can be compared with it
            // after apply.
            val before = history().bitmap
            activity.findViewById<View>(button).performClick()
            idle()
            assertTrue(pickScreen()!!.isOpened)
            // The muscles list starts with the "none" entry
            val position = if (button == R.id.bt_muscles) 1 else 0
            // itemAt needs a laid-out view holder at that position and throws if there is none.
            pickScreen()!!.requireView().findViewById<RecyclerView>(R.id.rv_pick_item_items).itemAt(position).performClick()
            idle()
            assertNull(pickScreen())
            activity.getCurrentFragment()!!.requireView().findViewById<View>(R.id.iv_item_tool_apply).performClick()
            idle()
            assertNull(activity.getCurrentFragment())
            // The item stands in the middle of the photo
            assertNotEquals(before.getPixel(240, 320), history().bitmap.getPixel(240, 320))
        }
        // One entry for the loaded photo plus one for each applied tool: 1 + 2 = 3.
        assertEquals(3, history().undoStack.size)
    }

    @Test
    fun backClosesThePickItemScreenFirstThenTheTool() {
        activity.findViewById<View>(R.id.bt_muscles).performClick()
        idle()
        // The first back press removes only the pick screen and leaves MuscleFragment as the
        // current tool. The second press closes the tool.
        activity.onBackPressed()
        idle()
        assertNull(pickScreen())
        assertTrue(activity.getCurrentFragment() is MuscleFragment)
        activity.onBackPressed()
        idle()
        assertNull(activity.getCurrentFragment())
        // Nothing was applied, so the history still holds only the loaded photo.
        assertEquals(1, history().undoStack.size)
    }
}
