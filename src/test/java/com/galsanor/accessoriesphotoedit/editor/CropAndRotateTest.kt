/*
 * Runs the crop and rotate tools from start to end. The editor starts an external tool activity,
 * and the test builds that activity from the captured intent. It presses the tool's done or cancel
 * button and passes the result back to the editor. The shared history's bitmap is then checked for
 * its new size. Undo, or a cancelled tool, must leave the same Bitmap object current.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.app.Activity
import android.graphics.Rect
import android.widget.Button
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.history
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idle
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.idleUntil
import com.galsanor.accessoriesphotoedit.editor.EditorTestSupport.startEditor
import com.lyrebirdstudio.croppylib.main.CroppyActivity
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CropAndRotateTest {

    /** Taps the editor's button, runs the screen it opens with [use], and hands back its result. */
    private fun <T : Activity> EditorActivity.runTool(button: Int, screen: Class<T>, use: (T) -> Button) {
        findViewById<android.view.View>(button).performClick()
        // The tool starts after the click's posted work runs, so the looper is driven until a
        // started activity is queued. Without this, nextStartedActivity could be null.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        val request = shadowOf(this).nextStartedActivity
        val tool = Robolectric.buildActivity(screen, request).setup().get()
        use(tool).performClick()
        // The same request intent is passed back with the tool's result code and data, so the
        // editor gets the result as if the tool had returned it.
        shadowOf(this).receiveResult(request, shadowOf(tool).resultCode, shadowOf(tool).resultIntent)
        idle()
    }

    @Test
    fun cropKeepsTheChosenPartAndUndoBringsTheWholePictureBack() {
        val editor = startEditor()
        val whole = history().bitmap
        editor.runTool(R.id.bt_crop, CroppyActivity::class.java) {
            it.setCropRect(Rect(0, 0, 200, 100))
            it.doneButton
        }
        // The crop rect becomes the new picture: 200 wide and 100 high.
        assertEquals(200 to 100, history().bitmap.width to history().bitmap.height)
        editor.findViewById<android.view.View>(R.id.undo_btn).performClick()
        // Undo makes the earlier Bitmap object current again, not an equal copy.
        assertSame(whole, history().bitmap)
    }

    @Test
    fun rotateTurnsThePictureAndCancelLeavesIt() {
        val editor = startEditor()
        val (width, height) = history().bitmap.width to history().bitmap.height
        editor.runTool(R.id.bt_rotate, UCropActivity::class.java) {
            it.rotateButton.performClick()
            it.doneButton
        }
        // One quarter turn swaps width and height.
        assertEquals(height to width, history().bitmap.width to history().bitmap.height)
        val turned = history().bitmap
        idle()
        editor.runTool(R.id.bt_rotate, UCropActivity::class.java) { it.cancelButton }
        // Cancel adds no entry, so the turned Bitmap stays current.
        assertSame(turned, history().bitmap)
    }
}
