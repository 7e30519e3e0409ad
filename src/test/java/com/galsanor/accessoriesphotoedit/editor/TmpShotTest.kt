package com.galsanor.accessoriesphotoedit.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.SeekBar
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.body_heighten.HeightenFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TmpShotTest {
    @Test
    fun shots() {
        FaceAnalysis.instance = null
        val activity = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra("PHOTO", "sample/sample_1.png")).setup().get()
        for (i in 0 until 100) { if (FaceAnalysis.instance?.undoStack?.isNotEmpty() == true) break; Thread.sleep(20); shadowOf(getMainLooper()).idle() }
        for ((name, id) in listOf("filter" to R.id.iv_filter, "adjust" to R.id.bt_adjust, "brush" to R.id.bt_brush, "focus" to R.id.bt_focus, "heighten" to R.id.bt_heighten)) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            activity.findViewById<View>(id).performClick()
            shadowOf(getMainLooper()).idle()
            val screen = activity.window.decorView
            val bmp = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bmp))
            if (name == "heighten") {
                val f = activity.getCurrentFragment() as HeightenFragment
                val bar = f.requireView().findViewById<SeekBar>(R.id.sb_heighten); bar.progress = bar.max / 2 + 40
                screen.draw(Canvas(bmp))
            }
            File("/tmp/check-adjust/shot_$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            activity.onBackPressed(); shadowOf(getMainLooper()).idle()
        }
    }
}
