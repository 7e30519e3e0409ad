package com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.getHandledBitmap
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp

/**
 * Puts a tool's merged picture into the history and hands it, fitted to the editor's view, to the
 * presenter, so the next face tool finds the faces again.
 */
fun Fragment.applyToHistory(result: Bitmap) {
    val editorActivity = requireActivity() as EditorActivity
    FaceAnalysis.get(editorActivity).load(result, false)
    editorActivity.findViewById<View>(R.id.iv_main_image_activity).apply {
        editorActivity.editorPresenter.applyBitmap(getHandledBitmap(result, width, height), width, height)
    }
}

/** Closes the tool fragment. */
fun Fragment.closeTool() {
    parentFragmentManager.beginTransaction().remove(this).commit()
}

/** The picture in the app's assets at [path]. */
fun loadAssetBitmap(context: Context, path: String): Bitmap =
    context.assets.open(path).use { BitmapFactory.decodeStream(it) }

/** The item's art, read from the assets once and kept on the item. */
fun loadItemArt(context: Context, item: ResourceItemInApp): Bitmap =
    item.bitmap ?: loadAssetBitmap(context, item.resourceLocation!!).also { item.bitmap = it }

/** Runs [action] with each new value of the bar. */
fun SeekBar.onProgress(action: (Int) -> Unit) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = action(progress)

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
}
