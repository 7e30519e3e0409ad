package com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp

/**
 * Puts a tool's merged picture into the history (the editor then shows it and hands it to the
 * presenter).
 */
fun Fragment.applyToHistory(result: Bitmap) {
    FaceAnalysis.get(requireContext()).load(result, false)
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
