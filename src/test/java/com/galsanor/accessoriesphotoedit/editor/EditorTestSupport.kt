package com.galsanor.accessoriesphotoedit.editor

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starting the editor and driving its main looper, for the face and body tool tests. */
object EditorTestSupport {

    /** Runs the main looper until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("timed out")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The editor with the bundled sample photo loaded and fitted to its view. */
    fun startEditor(): EditorActivity {
        FaceAnalysis.instance = null
        val activity = Robolectric.buildActivity(
            EditorActivity::class.java, Intent().putExtra("PHOTO", "sample/sample_1.png")
        ).setup().get()
        idleUntil { runCatching { activity.editorPresenter.bitmap }.isSuccess }
        return activity
    }

    fun history() = FaceAnalysis.instance!!

    fun RecyclerView.itemAt(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
}
